/*
 * Syncs a player's total experience points through the "experience" table, seeding an empty row
 * from the live player.
 */
package stackunderflow.endersync.modules;

import org.bukkit.entity.Player;

import stackunderflow.endersync.database.mysql.Row;

public class ExperienceSyncModule extends SyncModule {

    public ExperienceSyncModule() {
        super("experience");
        getTableManager().addColumn("player_uuid", "VARCHAR(36) NOT NULL UNIQUE");
        getTableManager().addColumn("player_name", "VARCHAR(16) NOT NULL");
        getTableManager().addColumn("exp_total_experience", "INT NOT NULL");
        finishModuleInit();
    }

    @Override
    public boolean onPlayerSync(Row row, Player player) {
        if (row.isEmptyIgnorePlayerData()) {
            onPlayerSave(row, player);
            return true;
        }

        // Level and bar progress are zeroed first; otherwise giveExp would add the stored total on
        // top of the current experience.
        player.setExp(0);
        player.setLevel(0);
        player.setTotalExperience(0);
        player.giveExp((Integer) row.get("exp_total_experience"));
        return true;
    }

    @Override
    public boolean onPlayerSave(Row row, Player player) {
        // Only the total is stored, not level or bar progress, so sync must rebuild those from it.
        row.set("exp_total_experience", player.getTotalExperience());
        row.update();
        return true;
    }
}
