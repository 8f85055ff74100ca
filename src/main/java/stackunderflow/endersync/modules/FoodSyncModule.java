/*
 * Syncs a player's hunger bar value through the "food" table, writing the live value into an empty
 * row on first sync.
 */
package stackunderflow.endersync.modules;

import org.bukkit.entity.Player;

import stackunderflow.endersync.database.mysql.Row;

public class FoodSyncModule extends SyncModule {

    public FoodSyncModule() {
        super("food");
        getTableManager().addColumn("player_uuid", "VARCHAR(36) NOT NULL UNIQUE");
        getTableManager().addColumn("player_name", "VARCHAR(16) NOT NULL");
        getTableManager().addColumn("food_value", "SMALLINT NOT NULL");
        finishModuleInit();
    }

    @Override
    public boolean onPlayerSync(Row row, Player player) {
        if (row.isEmptyIgnorePlayerData()) {
            onPlayerSave(row, player);
            return true;
        }

        // The cast assumes the driver returns this SMALLINT column as an Integer; any other boxed
        // type throws ClassCastException.
        player.setFoodLevel((Integer) row.get("food_value"));
        return true;
    }

    @Override
    public boolean onPlayerSave(Row row, Player player) {
        row.set("food_value", player.getFoodLevel());
        row.update();
        return true;
    }
}
