/*
 * Stores a player's ender chest contents as one serialized inventory string in the "enderchest"
 * table and restores them on sync; an empty row is first seeded from the live ender chest.
 */
package stackunderflow.endersync.modules;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

import stackunderflow.endersync.database.mysql.Row;
import stackunderflow.endersync.utils.Serialization;

public class EnderChestSyncModule extends SyncModule {

    public EnderChestSyncModule() {
        super("enderchest");
        getTableManager().addColumn("player_uuid", "VARCHAR(36) NOT NULL UNIQUE");
        getTableManager().addColumn("player_name", "VARCHAR(16) NOT NULL");
        getTableManager().addColumn("inventory_encoded", "TEXT NOT NULL");
        finishModuleInit();
    }

    @Override
    public boolean onPlayerSync(Row row, Player player) {
        if (row.isEmptyIgnorePlayerData()) {
            onPlayerSave(row, player);
            return true;
        }

        Inventory inventory = Serialization.DeserializeInventory((String) row.get("inventory_encoded"));
        // Null means the stored string had fewer than three ";" parts; returning false leaves the
        // ender chest as it was.
        if (inventory == null) {
            return false;
        }

        // Only the item array is copied over; the temporary inventory's title and size are not
        // carried to the ender chest.
        player.getEnderChest().setContents(inventory.getContents());
        return true;
    }

    @Override
    public boolean onPlayerSave(Row row, Player player) {
        row.set("inventory_encoded", Serialization.SerializeInventory(player.getEnderChest()));
        row.update();
        return true;
    }
}
