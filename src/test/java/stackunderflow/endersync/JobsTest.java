/*
 * Exercises the plug-in end to end through StandInServer. Joins, quits and command lines go
 * through run and join, and direct API calls go through onMain so their task chains finish before
 * the asserts; stored state is checked with row. Tables are emptied only once, in
 * StandInTestBase's static block, so each test uses its own player names to avoid rows left by
 * other tests. Tests that change shared state (server version, updater flags, extra modules)
 * restore it in finally blocks, so later tests see the defaults.
 */
package stackunderflow.endersync;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import stackunderflow.endersync.autoupdater.AutoUpdater;
import stackunderflow.endersync.autoupdater.UpdateType;
import stackunderflow.endersync.database.mysql.MySQL;
import stackunderflow.endersync.database.mysql.Row;
import stackunderflow.endersync.exceptions.DatabaseExceptions;
import stackunderflow.endersync.modules.SyncModule;
import stackunderflow.endersync.utils.Serialization;

/**
 * One test a job, driven through the stand-in server as a server owner or another plug-in would.
 */
class JobsTest extends StandInTestBase {

    /**
     * The seven modules enabled by default. The names double as table names, which the metadata
     * lookup in the first test relies on.
     */
    static final List<String> MODULES = List.of("armor", "inventory", "enderchest", "experience", "food", "potion_effects", "vault_economy");

    @Test
    void enableMakesEveryModuleItsTableTheListenersAndTheCommand() throws Exception {
        // Comparing sets ignores order but fails on any extra or missing module, so a module that
        // another test left enabled would break this.
        assertEquals(Set.copyOf(MODULES), SyncManager.INSTANCE.getActiveModules().keySet());
        try (Connection connection = MySQL.INSTANCE.getConnection()) {
            for (String module : MODULES) {
                // getTables with the module name as pattern yields a first row, and so next() is
                // true, only if a table of that name exists.
                assertTrue(connection.getMetaData().getTables(null, null, module, null).next(), module);
            }
        }
        // A join runs the full sync, and its syncCompleted message shows that the join listener is
        // registered.
        Player player = join("Enabled");
        assertTrue(got(player, "syncCompleted"));
        // A line without a player name runs the command as the console, so the reply lands in
        // console().messages.
        run("es reload");
        assertTrue(console().messages.stream().anyMatch(line -> line.contains(message("configReloadCompleted"))));
    }

    @Test
    void joinStoresAFirstTimePlayerAndLoadsStoredRows() throws Exception {
        // A first join writes a row into every module table, with food at the full level of 20.
        Player first = join("Joiner");
        for (String module : MODULES) {
            assertEquals("Joiner", row(module, "Joiner").get("player_name"));
        }
        assertEquals(20, row("food", "Joiner").get("food_value"));

        // The edits and the save run in one main-thread task, and onMain waits for the save chain,
        // so the rows hold these values before the quit.
        onMain(() -> {
            first.getInventory().setHelmet(new ItemStack(Material.DIAMOND_HELMET, 1));
            first.getInventory().setItem(4, new ItemStack(Material.APPLE, 3));
            first.getEnderChest().setItem(1, new ItemStack(Material.STONE, 9));
            first.giveExp(57);
            first.setFoodLevel(5);
            first.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 600, 1));
            Main.API.savePlayer(first);
            return null;
        });
        // Quitting and joining again gives a new Player object, so every value checked below can
        // only have come from the stored rows.
        run("quit Joiner");
        Player second = join("Joiner");

        assertNotSame(first, second);
        assertEquals(Material.DIAMOND_HELMET, second.getInventory().getHelmet().getType());
        assertEquals(3, second.getInventory().getItem(4).getAmount());
        assertEquals(9, second.getEnderChest().getItem(1).getAmount());
        assertEquals(57, second.getTotalExperience());
        assertEquals(5, second.getFoodLevel());
        PotionEffect effect = second.getActivePotionEffects().iterator().next();
        assertEquals(PotionEffectType.SPEED, effect.getType());
        assertEquals(1, effect.getAmplifier());

        // Putting nulls into every armor slot of the row and syncing clears the live helmet, so a
        // sync overwrites live armor with the stored values.
        Row armor = row("armor", "Joiner");
        armor.set("armor_encoded", "null&null&null&null");
        armor.update();
        onMain(() -> {
            Main.API.syncPlayer(second);
            return null;
        });
        assertNull(second.getInventory().getHelmet());

        // With a newer server version string the join sync must still complete; finally puts back
        // the 1.12.2 string that the other tests expect.
        Bukkit.getServer().version = "git-Paper-1 (MC: 1.21.7)";
        try {
            assertTrue(got(join("Modern"), "syncCompleted"));
        } finally {
            Bukkit.getServer().version = "git-StandIn (MC: 1.12.2)";
        }
    }

    @Test
    void apiSavesAndSyncsAllModulesOrOne() throws Exception {
        Player player = join("Api");
        // Passing one module limits the save or sync to that module alone.
        SyncModule food = Main.API.getModule("food");
        onMain(() -> {
            player.setFoodLevel(3);
            player.giveExp(10);
            Main.API.savePlayer(player, food);
            return null;
        });
        // Only food was saved: its row holds 3, while the experience row still holds the 0 from
        // the join despite giveExp(10).
        assertEquals(3, row("food", "Api").get("food_value"));
        assertEquals(0, row("experience", "Api").get("exp_total_experience"));

        onMain(() -> {
            player.setFoodLevel(18);
            Main.API.syncPlayer(player, food);
            return null;
        });
        // Syncing only food brings back 3 from the row, and the live experience of 10 is left as
        // it was.
        assertEquals(3, player.getFoodLevel());
        assertEquals(10, player.getTotalExperience());

        onMain(() -> {
            Main.API.savePlayer(player);
            return null;
        });
        // Saving every module now writes the 10 experience points, and a full save sends
        // saveCompleted.
        assertEquals(10, row("experience", "Api").get("exp_total_experience"));
        assertTrue(got(player, "saveCompleted"));

        onMain(() -> {
            player.setFoodLevel(1);
            player.setTotalExperience(0);
            Main.API.syncPlayer(player);
            return null;
        });
        // A full sync overwrites both live values from the rows: food goes from 1 to 3 and
        // experience from 0 to 10.
        assertEquals(3, player.getFoodLevel());
        assertEquals(10, player.getTotalExperience());
    }

    @Test
    void apiReadsRowsRegistersModulesAndTellsBlockedPlayers() throws Exception {
        Player player = join("Rows");
        SyncModule food = Main.API.getModule("food");
        // The Row works on the stored record: update writes the set value, a fresh lookup reads it
        // back, and after delete the lookup throws RowNotFoundException.
        Row row = Main.API.getPlayerDataRow(player, food);
        row.set("food_value", 11);
        assertTrue(row.update());
        assertEquals(11, Main.API.getPlayerDataRow(player, food).get("food_value"));
        assertTrue(row.delete());
        assertThrows(DatabaseExceptions.RowNotFoundException.class, () -> Main.API.getPlayerDataRow(player, food));

        // Blocking is per module, and the API reports it by module name.
        food.blockPlayer(player);
        assertTrue(Main.API.isPlayerBlockedByModule(player, "food"));
        food.unblockPlayer(player);
        assertFalse(Main.API.isPlayerBlockedByModule(player, "food"));

        TestModule extra = new TestModule("test_extra", "INT NOT NULL");
        // A module registered at run time can be found by name; finally disables it so
        // getActiveModules keeps the seven defaults for the other tests.
        Main.API.registerModule(extra);
        try {
            assertSame(extra, Main.API.getModule("test_extra"));
        } finally {
            SyncManager.INSTANCE.disableModule("test_extra");
        }
    }

    @Test
    void reloadAndUpdateAnswerByPermission() throws Exception {
        Player player = join("Reloader");
        // "Name /command" lines run the command as that player; without op both commands answer
        // noPermission, hence the count of 2.
        run("Reloader /es reload");
        run("Reloader /es update");
        assertEquals(2, player.messages.stream().filter(line -> line.contains(message("noPermission"))).count());

        run("op Reloader");
        // withConfig rewrites config.yml, so /es reload must pick up the changed reload message;
        // the original file comes back afterwards.
        withConfig("The config has been reloaded!", "Reloaded anew!", () -> run("Reloader /es reload"));
        assertTrue(player.messages.stream().anyMatch(line -> line.contains("Reloaded anew!")));
        // Once the player is opped, update answers with a fixed not-available text, from a player
        // and from the console alike.
        run("Reloader /es update");
        assertTrue(player.messages.get(player.messages.size() - 1).contains("This feature will be available soon!"));
        run("es update");
        assertTrue(console().messages.get(console().messages.size() - 1).contains("This feature will be available soon!"));
    }

    @Test
    void invAndEndEditsReachTheTargetRowAndResyncAnOnlineTarget() throws Exception {
        Player target = join("Target");
        Player admin = join("Admin");
        run("op Admin");
        // Target is not op, so opening Admin's inventory is refused.
        run("Target /es inv Admin");
        assertTrue(got(target, "noPermission"));

        // The apple in slot 0 is only live and never saved, so the resync after Admin's edit
        // removes it: the row replaces the whole live inventory.
        run("put Target 0 APPLE 2");
        run("Admin /es inv Target");
        // put and close act on the inventory that Admin has open, here the view of Target's row;
        // closing it saves the row and resyncs Target, who is online.
        run("put Admin 5 DIAMOND_SWORD 1");
        run("close Admin");
        assertEquals(Material.DIAMOND_SWORD, Serialization.DeserializeInventory((String) row("inventory", "Target").get("inventory_encoded")).getItem(5).getType());
        assertEquals(Material.DIAMOND_SWORD, target.getInventory().getItem(5).getType());
        assertNull(target.getInventory().getItem(0));

        run("Admin /es end Target");
        run("put Admin 2 STONE 4");
        run("close Admin");
        assertEquals(4, Serialization.DeserializeInventory((String) row("enderchest", "Target").get("inventory_encoded")).getItem(2).getAmount());
        assertEquals(4, target.getEnderChest().getItem(2).getAmount());
        // Admin's own ender chest stays empty, so the edit reached only Target.
        assertNull(admin.getEnderChest().getItem(2));

        // A name with no stored rows gets noPlayerData, with {player} filled in.
        run("Admin /es inv Nobody");
        assertTrue(admin.messages.get(admin.messages.size() - 1).contains(message("noPlayerData").replace("{player}", "Nobody")));
    }

    @Test
    void closingOwnEnderChestSavesIt() throws Exception {
        join("Ender");
        // "enderchest" opens the player's own ender chest; closing it must be enough on its own to
        // store slot 3.
        run("enderchest Ender");
        run("put Ender 3 STONE 7");
        run("close Ender");
        assertEquals(7, Serialization.DeserializeInventory((String) row("enderchest", "Ender").get("inventory_encoded")).getItem(3).getAmount());
    }

    @Test
    void economyBalanceSyncsAndCommandsWaitWhileItBlocks() throws Exception {
        Player player = join("Rich");
        // A first join stores a balance of 0.0; setting 250.0 in the row and joining again loads
        // it into the economy.
        assertEquals(0.0, row("vault_economy", "Rich").get("balance"));
        Row row = row("vault_economy", "Rich");
        row.set("balance", 250.0);
        row.update();
        run("quit Rich");
        player = join("Rich");
        assertEquals(250.0, Main.INSTANCE.economy.getBalance(player));

        SyncModule economy = Main.API.getModule("vault_economy");
        // While the economy module blocks the player, a command gets syncNoCommandsAllowed before
        // any permission check, so noPermission appears only after unblocking.
        economy.blockPlayer(player);
        run("Rich /es reload");
        assertTrue(got(player, "syncNoCommandsAllowed"));
        assertFalse(got(player, "noPermission"));
        economy.unblockPlayer(player);
        run("Rich /es reload");
        assertTrue(got(player, "noPermission"));
    }

    @Test
    void autoUpdaterKicksJoinersDuringAnUpdateAndAsksAdminsToConfirm() throws Exception {
        // While an update is in progress, a player who joins is kicked before any sync: there is
        // no online player and no food row.
        AutoUpdater.INSTANCE.setUpdateInProgress(true);
        try {
            run("join Late");
        } finally {
            AutoUpdater.INSTANCE.setUpdateInProgress(false);
        }
        assertNull(Bukkit.getPlayer("Late"));
        assertThrows(DatabaseExceptions.RowNotFoundException.class, () -> row("food", "Late"));

        // Boss is opped before its join event fires, so the confirm prompt sees an op; Worker is
        // not op and gets no prompt.
        AutoUpdater.INSTANCE.setWaitingForUpdatePlayerConfirm(true);
        try {
            Player admin = onMain(() -> {
                Player joined = Bukkit.getServer().join("Boss");
                joined.setOp(true);
                Bukkit.getServer().getPluginManager().callEvent(new PlayerJoinEvent(joined));
                return joined;
            });
            Player other = join("Worker");
            assertTrue(admin.messages.stream().anyMatch(line -> line.contains("New update available!")));
            assertFalse(other.messages.stream().anyMatch(line -> line.contains("New update available!")));
        } finally {
            AutoUpdater.INSTANCE.setWaitingForUpdatePlayerConfirm(false);
        }

        // Against 1.0.0, a published 2 is a RELEASE and 1.0.1 a HOTFIX, while 1 and 0.9.5 count as
        // nothing newer.
        assertEquals(UpdateType.RELEASE, updateTo("2"));
        assertNull(updateTo("1"));
        assertEquals(UpdateType.HOTFIX, updateTo("1.0.1"));
        assertNull(updateTo("0.9.5"));
    }

    /** What the updater makes of a published version, against this version 1.0.0. */
    static UpdateType updateTo(String published) {
        // The anonymous subclass fixes getLatestVersion, so updateAvailable compares against the
        // given string.
        return new AutoUpdater() {
            @Override
            public String getLatestVersion() { return published; }
        }.updateAvailable();
    }
}
