package stackunderflow.endersync.modules;

import co.aikar.taskchain.TaskChain;

import java.sql.SQLException;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

import stackunderflow.endersync.Main;
import stackunderflow.endersync.database.mysql.Row;
import stackunderflow.endersync.database.mysql.TableManager;
import stackunderflow.endersync.exceptions.DatabaseExceptions;

/**
 * SyncModule
 * Base of every module: one table, the players it blocks, and how a row is applied and filled.
 */
public abstract class SyncModule {

    private String name;
    private TableManager tableManager;
    private boolean valid = false;
    private Set<UUID> blockedPlayers = ConcurrentHashMap.newKeySet();

    public SyncModule(String name) {
        this.name = name;
        this.tableManager = new TableManager(name);
    }

    /**
     * finishModuleInit
     * Creates the module's table once its columns are added; the module is valid only if that worked.
     */
    public void finishModuleInit() {
        valid = getTableManager().createTable();
    }

    public abstract boolean onPlayerSync(Row row, Player player);

    public abstract boolean onPlayerSave(Row row, Player player);

    /**
     * _getPlayerRow
     * Puts the player's row into the chain's task data as "row_<name>", or sets "error" on a database error.
     *
     * @param player player
     * @param chain chain
     */
    public void _getPlayerRow(Player player, TaskChain<?> chain) {
        Row row;
        try {
            row = getTableManager().getPlayerRow(player);
        } catch (DatabaseExceptions.RowNotFoundException e) {
            row = new Row(getTableManager());
            row.set("player_uuid", player.getUniqueId().toString());
            row.set("player_name", player.getName());
        } catch (SQLException e) {
            Main.INSTANCE.logError("Could not read row of module '" + getName() + "': " + e.getMessage());
            chain.setTaskData("error", true);
            return;
        }
        chain.setTaskData("row_" + getName(), row);
    }

    public void blockPlayer(Player player) {
        blockedPlayers.add(player.getUniqueId());
    }

    public void unblockPlayer(Player player) {
        blockedPlayers.remove(player.getUniqueId());
    }

    public boolean isPlayerBlocked(Player player) {
        return blockedPlayers.contains(player.getUniqueId());
    }

    public boolean isValid() { return valid; }

    public String getName() { return name; }

    public TableManager getTableManager() { return tableManager; }
}
