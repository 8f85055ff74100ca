package stackunderflow.endersync.api;

import java.sql.SQLException;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

import stackunderflow.endersync.SyncManager;
import stackunderflow.endersync.database.mysql.Row;
import stackunderflow.endersync.exceptions.DatabaseExceptions;
import stackunderflow.endersync.exceptions.ModuleExceptions;
import stackunderflow.endersync.modules.SyncModule;

public class EnderSyncAPI {

    public EnderSyncAPI() {

    }

    /**
     * Get Row of serialized ItemStack data as String
     * @param player
     *         The player whose data you want to get.
     * @param module
     *         The Module the data belongs to.
     * @return
     *         The data row of the specified player.
     * @throws SQLException
     *         Thrown if SQL data could not be read / accessed.
     * @throws DatabaseExceptions.RowNotFoundException
     *         Thrown if no ROW found for the specified player.
     */
    public Row getPlayerDataRow(OfflinePlayer player, SyncModule module) throws SQLException, DatabaseExceptions.RowNotFoundException {
        return module.getTableManager().getPlayerRow(player);
    }

    /**
     * Register a SyncModule
     */
    public void registerModule(SyncModule module) throws ModuleExceptions.ModuleAlreadyEnabledException, ModuleExceptions.InvalidModuleException {
        SyncManager.INSTANCE.enableModule(module);
    }

    /**
     * @param moduleName
     *         Name of the module.
     * @return
     *         The module with the specified name.
     * @throws ModuleExceptions.ModuleNotFoundException
     *         Thrown if module not found.
     */
    public SyncModule getModule(String moduleName) throws ModuleExceptions.ModuleNotFoundException {
        return SyncManager.INSTANCE.getModule(moduleName);
    }

    /**
     * Sync a player with all registered modules.
     */
    public void syncPlayer(Player player) {
        syncPlayer(player, false);
    }

    /**
     * Sync a player with all registered modules.
     * @param silent
     *         True -> No messages will be send to the player.
     */
    public void syncPlayer(Player player, boolean silent) {
        SyncManager.INSTANCE.startPlayerSync(player, silent);
    }

    /**
     * Sync a player with a specific module.
     * @param module
     *         The module to sync.
     */
    public void syncPlayer(Player player, SyncModule module) {
        syncPlayer(player, false, module);
    }

    /**
     * Sync a player with a specific module.
     * @param module
     *         The module to sync.
     * @param silent
     *         True -> No messages will be send to the player.
     */
    public void syncPlayer(Player player, boolean silent, SyncModule module) {
        SyncManager.INSTANCE.startPlayerSync(player, silent, module);
    }

    /**
     * Save all data of a Player to the database so it's stored there.
     */
    public void savePlayer(Player player) {
        savePlayer(player, false);
    }

    /**
     * Save all data of a Player to the database so it's stored there.
     * @param silent
     *         True -> No messages will be send to the player.
     */
    public void savePlayer(Player player, boolean silent) {
        SyncManager.INSTANCE.startPlayerSave(player, silent);
    }

    /**
     * Save a module of a player to the database so it's stored there.
     */
    public void savePlayer(Player player, SyncModule module) {
        savePlayer(player, false, module);
    }

    /**
     * Save a module of a player to the database so it's stored there.
     * @param silent
     *         True -> No messages will be send to the player.
     */
    public void savePlayer(Player player, boolean silent, SyncModule module) {
        SyncManager.INSTANCE.startPlayerSave(player, silent, module);
    }

    /**
     * Start data synchronisation with a specified module.
     * @param module
     *         Module to override with data stored in db.
     * @param changedData
     *         The changed data (override method in module)
     */
    public void startDataSync(SyncModule module, Object changedData) {
        SyncManager.INSTANCE.startDataSync(module, changedData);
    }

    /**
     * Start data saving process with a specified module.
     * @param module
     *         Module to override with data stored in db.
     * @param changedData
     *         The changed data (override method in module)
     */
    public void startDataSave(SyncModule module, Object changedData) {
        SyncManager.INSTANCE.startDataSave(module, changedData);
    }

    /**
     * Returns true, if a player is blocked from a specified module.
     */
    public boolean isPlayerBlockedByModule(Player player, String moduleName) {
        try {
            return SyncManager.INSTANCE.getModule(moduleName).isPlayerBlocked(player);
        } catch (ModuleExceptions.ModuleNotFoundException e) {
            return false;
        }
    }
}
