/*
 * Writes a closed inventory back to its database row and then reloads it for the owner when
 * needed. Closing one's own ender chest saves it to the closer's row right away on the event
 * thread. Closing another player's inventory or ender chest opened through CommandInv or
 * CommandEnd starts a task chain instead. The chain first saves to the target's row off the main
 * thread, then back on the main thread resyncs the target if they are online and the save found a
 * row. The two static viewer maps link each viewer's name to the target's name, and the sync step
 * removes that entry at the end.
 */
package stackunderflow.endersync.listeners;

import co.aikar.taskchain.TaskChain;

import java.sql.SQLException;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;

import stackunderflow.endersync.Main;
import stackunderflow.endersync.SyncManager;
import stackunderflow.endersync.commands.manipulation.CommandEnd;
import stackunderflow.endersync.commands.manipulation.CommandInv;
import stackunderflow.endersync.database.mysql.Row;
import stackunderflow.endersync.exceptions.DatabaseExceptions;
import stackunderflow.endersync.exceptions.ModuleExceptions;
import stackunderflow.endersync.modules.SyncModule;
import stackunderflow.endersync.utils.Serialization;
import stackunderflow.endersync.utils.UUIDUtil;

public class InventoryCloseListener implements Listener {

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClose(final InventoryCloseEvent event) {

        Player player = (Player) event.getPlayer();
        Inventory inventory = event.getInventory();

        // A CommandInv viewer closing their own ender chest also takes this branch and returns, so
        // the inventory chain below does not start on that close.
        if(inventory.getType().equals(InventoryType.ENDER_CHEST) && !CommandEnd.activeInvseePlayer.keySet().contains(player.getName())) {
            //normalworkflow

            SyncModule enderChestModule = null;
            try {
                enderChestModule = SyncManager.INSTANCE.getModule("enderchest");
            } catch (ModuleExceptions.ModuleNotFoundException e) {
                // Without an "enderchest" module, the close is ignored and nothing is saved.
                return;
            }

            Row row;
            try {
                row = Main.API.getPlayerDataRow(Bukkit.getOfflinePlayer(player.getUniqueId()), enderChestModule);
            } catch (SQLException | DatabaseExceptions.RowNotFoundException e) {
                e.printStackTrace();
                return;
            }

            // The whole serialized inventory replaces the stored value, and update runs the
            // database write before the handler returns.
            row.set("inventory_encoded", Serialization.SerializeInventory(inventory));
            row.update();
            // Returning here keeps the invsee branches below from running on the same close.
            return;
        }

        // The map value is the target's name: it is turned into a UUID for the row lookup and
        // passed to Bukkit.getPlayer for the online check.
        if(CommandInv.activeInvseePlayer.keySet().contains(player.getName())) {
            TaskChain<?> chain = Main.newChain();
            // Set when the target's row can't be loaded; the sync step then skips the reload,
            // which would put the stored contents back over the viewer's edits.
            chain.setTaskData("error", false);
            chain.async(() -> {
                SyncModule inventoryModule = null;
                try {
                    inventoryModule = SyncManager.INSTANCE.getModule("inventory");
                } catch (ModuleExceptions.ModuleNotFoundException e) {
                    // A missing module returns without setting "error". The sync step then fails
                    // the same lookup and returns too.
                    return;
                }

                Row row;
                try {
                    row = Main.API.getPlayerDataRow(Bukkit.getOfflinePlayer(UUIDUtil.getUUID(CommandInv.activeInvseePlayer.get(player.getName()))), inventoryModule);
                } catch (SQLException | DatabaseExceptions.RowNotFoundException e) {
                    e.printStackTrace();
                    chain.setTaskData("error", true);
                    return;
                }

                row.set("inventory_encoded", Serialization.SerializeInventory(inventory));
                row.update();
            }).sync(() -> {
                SyncModule inventoryModule = null;
                try {
                    inventoryModule = SyncManager.INSTANCE.getModule("inventory");
                } catch (ModuleExceptions.ModuleNotFoundException e) {
                    // This return skips the removal below, so the viewer's mapping stays in place.
                    return;
                }

                // The flag is unboxed from the chain's task data. An offline target makes
                // getPlayer return null, so only the database copy changes.
                if (!(boolean) chain.getTaskData("error") && Bukkit.getPlayer(CommandInv.activeInvseePlayer.get(player.getName())) != null) {
                    SyncManager.INSTANCE.startPlayerSync(Bukkit.getPlayer(CommandInv.activeInvseePlayer.get(player.getName())), true, inventoryModule);
                }

                // Removed only here, because the async step still reads the same mapping.
                CommandInv.activeInvseePlayer.remove(player.getName());
            }).execute();
        }

        // Not an else branch: a viewer listed in both maps starts both chains. Unlike the
        // inventory branch, this one first checks that the module is enabled.
        if(CommandEnd.activeInvseePlayer.keySet().contains(player.getName())) {

            if(!SyncManager.INSTANCE.isModuleEnabled("enderchest")) {
                return;
            }

            TaskChain<?> chain = Main.newChain();
            // As above, a row that can't be loaded skips the reload.
            chain.setTaskData("error", false);
            chain.async(() -> {
                SyncModule enderChestModule = null;
                try {
                    enderChestModule = SyncManager.INSTANCE.getModule("enderchest");
                } catch (ModuleExceptions.ModuleNotFoundException e) {
                    return;
                }

                Row row;
                try {
                    row = Main.API.getPlayerDataRow(Bukkit.getOfflinePlayer(UUIDUtil.getUUID(CommandEnd.activeInvseePlayer.get(player.getName()))), enderChestModule);
                } catch (SQLException | DatabaseExceptions.RowNotFoundException e) {
                    e.printStackTrace();
                    chain.setTaskData("error", true);
                    return;
                }

                row.set("inventory_encoded", Serialization.SerializeInventory(inventory));
                row.update();
            }).sync(() -> {
                SyncModule enderChestModule = null;
                try {
                    enderChestModule = SyncManager.INSTANCE.getModule("enderchest");
                } catch (ModuleExceptions.ModuleNotFoundException e) {
                    // As in the inventory chain, a missing module here leaves the viewer's mapping
                    // in the map.
                    return;
                }

                if (!(boolean) chain.getTaskData("error") && Bukkit.getPlayer(CommandEnd.activeInvseePlayer.get(player.getName())) != null) {
                    SyncManager.INSTANCE.startPlayerSync(Bukkit.getPlayer(CommandEnd.activeInvseePlayer.get(player.getName())), true, enderChestModule);
                }

                CommandEnd.activeInvseePlayer.remove(player.getName());
            }).execute();
        }
    }
}
