/*
 * Syncs a player's own inventory through one TEXT column. On sync, an empty row is filled from the
 * player, and otherwise the stored contents replace the player's; on save, the inventory is
 * serialized into the row and written, except for creative players when that feature is off.
 */
package stackunderflow.endersync.modules;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

import stackunderflow.endersync.Main;
import stackunderflow.endersync.database.mysql.Row;
import stackunderflow.endersync.utils.Serialization;

/**
 * Stores the player's own inventory as one inventory string from Serialization.SerializeInventory.
 */
public class InventorySyncModule extends SyncModule {

    public InventorySyncModule() {
        super("inventory");
        // Unique, so insertOrUpdateRow's ON DUPLICATE KEY replaces the player's row, and
        // getPlayerRow finds it by this column.
        getTableManager().addColumn("player_uuid", "VARCHAR(36) NOT NULL UNIQUE");
        getTableManager().addColumn("player_name", "VARCHAR(16) NOT NULL");
        getTableManager().addColumn("inventory_encoded", "TEXT NOT NULL");
        // Must follow the addColumn calls, because createTable builds its SQL from the columns
        // added so far.
        finishModuleInit();
    }

    @Override
    public boolean onPlayerSync(Row row, Player player) {
        // A new player has no stored inventory yet, so the current one is saved instead of being
        // wiped.
        if (row.isEmptyIgnorePlayerData()) {
            onPlayerSave(row, player);
            return true;
        }

        Inventory inventory = Serialization.DeserializeInventory((String) row.get("inventory_encoded"));
        // Returns false and leaves the player's inventory as it is when the stored text can't be
        // read back.
        if (inventory == null) {
            return false;
        }

        player.getInventory().setContents(inventory.getContents());
        return true;
    }

    @Override
    public boolean onPlayerSave(Row row, Player player) {
        // As in ArmorSyncModule, a creative player's inventory is only written with the creative
        // save feature on.
        if (!Main.INSTANCE.getConfig().getBoolean("plugin.features.saveInventoryWhenInCreative.enabled"))
            if (player.getGameMode().equals(GameMode.CREATIVE))
                return true;

        row.set("inventory_encoded", Serialization.SerializeInventory(player.getInventory()));
        row.update();
        return true;
    }
}
