package stackunderflow.endersync;

import co.aikar.taskchain.TaskChain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.bukkit.entity.Player;

import stackunderflow.endersync.database.mysql.Row;
import stackunderflow.endersync.events.PlayerSaveFailedEvent;
import stackunderflow.endersync.events.PlayerSaveFinishedEvent;
import stackunderflow.endersync.events.PlayerSaveStartEvent;
import stackunderflow.endersync.events.PlayerSyncFailedEvent;
import stackunderflow.endersync.events.PlayerSyncFinishedEvent;
import stackunderflow.endersync.events.PlayerSyncStartEvent;
import stackunderflow.endersync.events.SyncModuleFinishedPlayerSave;
import stackunderflow.endersync.events.SyncModuleFinishedPlayerSync;
import stackunderflow.endersync.events.SyncModuleStartedPlayerSave;
import stackunderflow.endersync.events.SyncModuleStartedPlayerSync;
import stackunderflow.endersync.exceptions.ModuleExceptions;
import stackunderflow.endersync.modules.SyncModule;
import stackunderflow.endersync.utils.BukkitUtils;
import stackunderflow.endersync.utils.Config;
import stackunderflow.endersync.utils.SoundUtil;
import stackunderflow.endersync.utils.StringFormatter;

/**
 * SyncManager
 * Manages and controls all enabled SyncModules.
 */
public class SyncManager {

    public static SyncManager INSTANCE;

    private HashMap<String, SyncModule> activeModules;
    private boolean syncing = false;

    /**
     * Constructor sets instance and initialises the activeModules map
     */
    public SyncManager() {
        // Only the first instance becomes INSTANCE; later instances still work but are not
        // reachable through it.
        if (INSTANCE == null) {
            INSTANCE = this;
        }
        setActiveModules(new HashMap<>());
    }

    /**
     * enableModule
     * Enables the provided module if not already enabled.
     *
     * @param module sync module to enable
     * @throws ModuleExceptions.ModuleAlreadyEnabledException see ModuleExceptions#ModuleAlreadyEnabledException
     * @throws ModuleExceptions.InvalidModuleException see ModuleExceptions#InvalidModuleException
     */
    public void enableModule(SyncModule module) throws ModuleExceptions.ModuleAlreadyEnabledException, ModuleExceptions.InvalidModuleException {
        // The duplicate check runs first, so an invalid module whose name is already taken reports
        // "already enabled".
        if (getActiveModules().containsKey(module.getName())) {
            throw new ModuleExceptions.ModuleAlreadyEnabledException("Module '" + module.getName() + "' is already enabled / registered!", module);
        }
        if (!module.isValid()) {
            throw new ModuleExceptions.InvalidModuleException("Module '" + module.getName() + "' is invalid and won't be enabled!", module);
        }
        Main.INSTANCE.logDebug("  [+ MOD] " + module.getName());
        // Modules are keyed by name, so two distinct modules with the same name cannot both be
        // active.
        getActiveModules().put(module.getName(), module);
    }

    /**
     * disableModule
     * Disables / Unregisters the module by given name, if enabled.
     *
     * @param name name of module to disable
     * @throws ModuleExceptions.ModuleNotFoundException see ModuleExceptions#ModuleNotFoundException
     */
    public void disableModule(String name) throws ModuleExceptions.ModuleNotFoundException {
        if (!getActiveModules().containsKey(name)) {
            throw new ModuleExceptions.ModuleNotFoundException("Module '" + name + "' could not be found!");
        }
        Main.INSTANCE.logDebug("  [- MOD] " + name);
        // Disabling a module does not unblock players it currently blocks.
        getActiveModules().remove(name);
    }

    /**
     * getModule
     * Gets the module matching given name, if present.
     *
     * @param name name of module to get
     * @return module matching given name
     * @throws ModuleExceptions.ModuleNotFoundException see ModuleExceptions#ModuleNotFoundException
     */
    public SyncModule getModule(String name) throws ModuleExceptions.ModuleNotFoundException {
        if (!getActiveModules().containsKey(name)) {
            throw new ModuleExceptions.ModuleNotFoundException("Module '" + name + "' could not be found!");
        }

        return getActiveModules().get(name);
    }

    /**
     * isModuleEnabled
     * Checks if the given module name is enabled / active / present in modules-list.
     * @param name name of the module to check
     * @return if module name is enabled
     */
    public boolean isModuleEnabled(String name) {
        return getActiveModules().keySet().contains(name);
    }

    /**
     * unblockPlayerFromAllModules
     * Unblocks the player from all enabled sync modules
     *
     * @param player player to unblock
     */
    public void unblockPlayerFromAllModules(Player player) {
        // Calls unblock on every active module, whether or not it blocked this player.
        for (SyncModule module : getActiveModules().values()) {
            module.unblockPlayer(player);
        }
    }

    /**
     * handleSyncFailInfo
     * Handles the failed player sync methods
     *
     * @param player player
     * @param silent whether to not display things
     */
    private void handleSyncFailInfo(Player player, boolean silent) {
        // Unblocking comes before the silent check, so a silent failure still releases the player.
        unblockPlayerFromAllModules(player);

        if (silent) {
            return;
        }

        if (Main.INSTANCE.getConfig().getBoolean("plugin.features.infoMessages.msgOnSync")) {
            new StringFormatter(Config.INSTANCE.getMessage("syncFailed"))
                    .setSuccess(false)
                    .sendMessageTo(player);

            if (Main.INSTANCE.getConfig().getBoolean("plugin.features.sounds.enabled")) {
                // Every sound call uses volume 4.0 and pitch 4.0.
                player.playSound(player.getLocation(), SoundUtil.getSound("ENTITY_ITEM_BREAK"),4.0F, 4.0F);
            }
        }

        // The kick only needs its own setting, not msgOnSync, but a silent failure returns early
        // and never kicks.
        if (Main.INSTANCE.getConfig().getBoolean("plugin.features.kickOnFailedSync.enabled")) {
            player.kickPlayer(new StringFormatter(Config.INSTANCE.getMessage("syncFailed"))
                    .getSTR());
        }
    }

    /**
     * handleSyncSuccessInfo
     * Handles the success player sync methods
     *
     * @param player player
     * @param silent whether to not display things
     */
    private void handleSyncSuccessInfo(Player player, boolean silent) {
        // A successful sync unblocks nothing here, because each module was already unblocked in
        // the chain after applying its row.
        if (silent) {
            return;
        }

        if (Main.INSTANCE.getConfig().getBoolean("plugin.features.infoMessages.msgOnSync")) {
            new StringFormatter(Config.INSTANCE.getMessage("syncCompleted"))
                    .setSuccess(true)
                    .sendMessageTo(player);

            if (Main.INSTANCE.getConfig().getBoolean("plugin.features.sounds.enabled")) {
                player.playSound(player.getLocation(), SoundUtil.getSound("ENTITY_PLAYER_LEVELUP"), 4.0F, 4.0F);
            }
        }
    }

    /**
     * startPlayerSync
     * Entry function to start a synchronisation process of all enabled modules for given player.
     *
     * @param player player to sync.
     */
    public void startPlayerSync(Player player) {
        startPlayerSync(player, false);
    }

    /**
     * startPlayerSync
     * Entry function to start a synchronisation process of all enabled modules for given player.
     *
     * @param player player to sync.
     * @param silent whether to send no messages and sounds to player
     */
    public void startPlayerSync(Player player, boolean silent) {
        // A cancelled start event stops everything before any message, block or chain, so nothing
        // needs unblocking.
        if (!BukkitUtils.call(new PlayerSyncStartEvent(player))) {
            return;
        }
        Main.INSTANCE.logDebug("Syncing player: " + player.getUniqueId().toString() + " / " + player.getName());

        if (!silent) {
            if (Main.INSTANCE.getConfig().getBoolean("plugin.features.infoMessages.msgOnSync")) {
                new StringFormatter(Config.INSTANCE.getMessage("syncStarted"))
                        .enableProgress()
                        .sendMessageTo(player);

                if (Main.INSTANCE.getConfig().getBoolean("plugin.features.sounds.enabled")) {
                    player.playSound(player.getLocation(), SoundUtil.getSound("ENTITY_EXPERIENCE_ORB_PICKUP"),4.0F, 4.0F);
                }
            }
        }

        TaskChain<?> chain = Main.newChain();
        // The final step casts this flag to a primitive boolean, so it must hold a value before
        // the chain runs; a missing entry would fail on unboxing instead of reading as "no error".
        chain.setTaskData("error", false);

        // This list is a snapshot, so enabling or disabling modules while the chain runs does not
        // change which modules it handles. Order follows the HashMap and is unspecified.
        List<SyncModule> modules = new ArrayList<>();
        for (SyncModule module : getActiveModules().values()) {
            modules.add(module);
        }

        buildSyncModulesChain(modules, chain, player, silent);

        // The chain runs in the background, so this method returns before the player is synced;
        // the outcome arrives through the finished or failed events.
        chain.execute();
    }

    /**
     * startPlayerSync
     * Entry function to start a synchronisation process for the single given module for given player.
     *
     * @param player player to sync.
     * @param module module to sync
     */
    public void startPlayerSync(Player player, SyncModule module) {
        startPlayerSync(player, false, module);
    }

    /**
     * startPlayerSync
     * Entry function to start a synchronisation process for the single given module for given player.
     *
     * @param player player to sync.
     * @param silent whether to send no messages and sounds to player
     * @param module module to sync
     */
    public void startPlayerSync(Player player, boolean silent, SyncModule module) {
        // The per-module variant fires the same whole-player start event, so listeners cannot tell
        // it apart from a full sync.
        if (!BukkitUtils.call(new PlayerSyncStartEvent(player))) {
            return;
        }
        Main.INSTANCE.logDebug("Syncing module '" + module.getName() + "' for player: " + player.getUniqueId().toString() + " / " + player.getName());

        if (!silent) {
            if (Main.INSTANCE.getConfig().getBoolean("plugin.features.infoMessages.msgOnSync")) {
                new StringFormatter(Config.INSTANCE.getMessage("syncStarted"))
                        .enableProgress()
                        .sendMessageTo(player);

                if (Main.INSTANCE.getConfig().getBoolean("plugin.features.sounds.enabled")) {
                    player.playSound(player.getLocation(), SoundUtil.getSound("ENTITY_EXPERIENCE_ORB_PICKUP"),4.0F, 4.0F);
                }
            }
        }

        TaskChain<?> chain = Main.newChain();
        chain.setTaskData("error", false);

        // The singleton list is immutable, which is fine because the chain only reads it.
        buildSyncModulesChain(Collections.singletonList(module), chain, player,silent);

        chain.execute();
    }

    /**
     * buildSyncModulesChain
     * Builds the task chain that loads each module's row and applies it to the player.
     *
     * @param modules modules
     * @param taskChain taskchain
     * @param player player
     * @param silent whether to send no messages and sounds to player
     */
    private void buildSyncModulesChain(List<SyncModule> modules, TaskChain<?> taskChain, Player player, boolean silent) {
        for (SyncModule module : modules) {
            // Blocking happens before any fetch is queued, so the player is blocked for the whole
            // round trip.
            module.blockPlayer(player);

            // The async steps run one after another in list order, not in parallel.
            taskChain.async(() ->
                    module._getPlayerRow(player, taskChain)
            );
        }

        // This one step runs after all async fetches, on the main thread, because the Bukkit
        // player API must be used there.
        taskChain.sync(() -> {
            // One failed fetch for any module aborts the whole sync, so no module applies its row,
            // even those whose fetch succeeded.
            if ((boolean) taskChain.getTaskData("error")) {
                handleSyncFailInfo(player, silent);
                BukkitUtils.call(new PlayerSyncFailedEvent(player));
                return;
            }

            try {
                for (SyncModule module : modules) {
                    // The final step expects each module's row under the key "row_" plus the
                    // module name, so async steps that fetch rows must store them under that key.
                    Row row = taskChain.getTaskData("row_" + module.getName());

                    // A module with no row is skipped and the sync still counts as a success; it
                    // is not unblocked here.
                    if (row == null) {
                        continue;
                    }

                    // Cancelling this per-module event skips only this module and leaves it
                    // blocked; the rest of the modules still sync.
                    if (!BukkitUtils.call(new SyncModuleStartedPlayerSync(player, module))) {
                        continue;
                    }

                    module.onPlayerSync(row, player);
                    // A module is unblocked only after its row was applied without throwing; a
                    // module that throws stays blocked until the failure handler unblocks every
                    // module.
                    module.unblockPlayer(player);

                    BukkitUtils.call(new SyncModuleFinishedPlayerSync(player, module));
                }
            } catch (Exception e) {
                Main.INSTANCE.logError("Module threw exception during sync: ");
                e.printStackTrace();
                handleSyncFailInfo(player, silent);
                BukkitUtils.call(new PlayerSyncFailedEvent(player));
                return;
            }
            handleSyncSuccessInfo(player, silent);
            BukkitUtils.call(new PlayerSyncFinishedEvent(player));
        });
    }


    /**
     * handleSaveFailInfo
     * Handles the failed player save methods
     *
     * @param player player
     * @param silent whether to not display things
     */
    private void handleSaveFailInfo(Player player, boolean silent) {
        // A failed save unblocks every module, as a failed sync does, but it never kicks the
        // player.
        unblockPlayerFromAllModules(player);

        if (silent) {
            return;
        }

        if (Main.INSTANCE.getConfig().getBoolean("plugin.features.infoMessages.msgOnSave")) {

            new StringFormatter(Config.INSTANCE.getMessage("saveFailed"))
                    .setSuccess(false)
                    .sendMessageTo(player);

            if (Main.INSTANCE.getConfig().getBoolean("plugin.features.sounds.enabled")) {
                player.playSound(player.getLocation(), SoundUtil.getSound("ENTITY_ITEM_BREAK"),4.0F, 4.0F);
            }
        }
    }

    /**
     * handleSaveSuccessInfo
     * Handles the success player save methods
     *
     * @param player player
     * @param silent whether to not display things
     */
    private void handleSaveSuccessInfo(Player player, boolean silent) {
        if (silent) {
            return;
        }

        if (Main.INSTANCE.getConfig().getBoolean("plugin.features.infoMessages.msgOnSave")) {

            new StringFormatter(Config.INSTANCE.getMessage("saveCompleted"))
                    .setSuccess(true)
                    .sendMessageTo(player);

            if (Main.INSTANCE.getConfig().getBoolean("plugin.features.sounds.enabled")) {
                player.playSound(player.getLocation(), SoundUtil.getSound("ENTITY_PLAYER_LEVELUP"), 4.0F, 4.0F);
            }
        }
    }

    /**
     * startPlayerSave
     * Entry function to start a save process of all enabled modules for given player.
     *
     * @param player player to save.
     */
    public void startPlayerSave(Player player) {
        startPlayerSave(player, false);
    }

    /**
     * startPlayerSave
     * Entry function to start a save process of all enabled modules for given player.
     *
     * @param player player to save.
     * @param silent whether to send no messages and sounds to player
     */
    public void startPlayerSave(Player player, boolean silent) {
        if (!BukkitUtils.call(new PlayerSaveStartEvent(player))) {
            return;
        }
        Main.INSTANCE.logDebug("Saving player: " + player.getUniqueId().toString() + " / " + player.getName());

        if (!silent) {
            if (Main.INSTANCE.getConfig().getBoolean("plugin.features.infoMessages.msgOnSave")) {
                new StringFormatter(Config.INSTANCE.getMessage("saveStarted"))
                        .enableProgress()
                        .sendMessageTo(player);

                if (Main.INSTANCE.getConfig().getBoolean("plugin.features.sounds.enabled")) {
                    player.playSound(player.getLocation(), SoundUtil.getSound("ENTITY_EXPERIENCE_ORB_PICKUP"),4.0F, 4.0F);
                }
            }
        }

        TaskChain<?> chain = Main.newChain();
        chain.setTaskData("error", false);

        List<SyncModule> modules = new ArrayList<>();
        for (SyncModule module : getActiveModules().values()) {
            modules.add(module);
        }

        buildSaveModulesChain(modules, chain, player, silent);

        chain.execute();
    }

    /**
     * startPlayerSave
     * Entry function to start a save process for the single given module for given player.
     *
     * @param player player to save.
     * @param module module to save
     */
    public void startPlayerSave(Player player, SyncModule module) {
        startPlayerSave(player, false, module);
    }

    /**
     * startPlayerSave
     * Entry function to start a save process for the single given module for given player.
     *
     * @param player player to save.
     * @param silent whether to send no messages and sounds to player
     * @param module module to save
     */
    public void startPlayerSave(Player player, boolean silent, SyncModule module) {
        if (!BukkitUtils.call(new PlayerSaveStartEvent(player))) {
            return;
        }
        Main.INSTANCE.logDebug("Saving module '" + module.getName() + "' for player: " + player.getUniqueId().toString() + " / " + player.getName());

        if (!silent) {
            if (Main.INSTANCE.getConfig().getBoolean("plugin.features.infoMessages.msgOnSave")) {
                new StringFormatter(Config.INSTANCE.getMessage("saveStarted"))
                        .enableProgress()
                        .sendMessageTo(player);

                if (Main.INSTANCE.getConfig().getBoolean("plugin.features.sounds.enabled")) {
                    player.playSound(player.getLocation(), SoundUtil.getSound("ENTITY_EXPERIENCE_ORB_PICKUP"),4.0F, 4.0F);
                }
            }
        }

        TaskChain<?> chain = Main.newChain();
        chain.setTaskData("error", false);

        buildSaveModulesChain(Collections.singletonList(module), chain, player,silent);

        chain.execute();
    }

    /**
     * buildSaveModulesChain
     * Builds the task chain that loads each module's row and saves the player's data into it.
     *
     * @param modules modules
     * @param taskChain taskchain
     * @param player player
     * @param silent whether to send no messages and sounds to player
     */
    private void buildSaveModulesChain(List<SyncModule> modules, TaskChain<?> taskChain, Player player, boolean silent) {
        for (SyncModule module : modules) {
            module.blockPlayer(player);

            taskChain.async(() ->
                    module._getPlayerRow(player, taskChain)
            );
        }

        taskChain.sync(() -> {
            // As in sync, one failed fetch means no module saves.
            if ((boolean) taskChain.getTaskData("error")) {
                handleSaveFailInfo(player, silent);
                BukkitUtils.call(new PlayerSaveFailedEvent(player));
                return;
            }

            try {
                for (SyncModule module : modules) {
                    Row row = taskChain.getTaskData("row_" + module.getName());

                    if (row == null) {
                        continue;
                    }

                    if (!BukkitUtils.call(new SyncModuleStartedPlayerSave(player, module))) {
                        continue;
                    }

                    // Saving follows the same rules as syncing: a missing row or a cancelled event
                    // skips the module and leaves it blocked, and an exception stops the remaining
                    // modules.
                    module.onPlayerSave(row, player);
                    module.unblockPlayer(player);

                    BukkitUtils.call(new SyncModuleFinishedPlayerSave(player, module));
                }
            } catch (Exception e) {
                Main.INSTANCE.logError("Module threw exception during save: ");
                e.printStackTrace();
                handleSaveFailInfo(player, silent);
                BukkitUtils.call(new PlayerSaveFailedEvent(player));
                return;
            }
            handleSaveSuccessInfo(player, silent);
            BukkitUtils.call(new PlayerSaveFinishedEvent(player));
        });
    }


    /**
     * startDataSync
     * External data sync; currently does nothing.
     *
     * @param module module
     * @param meta meta data
     */
    public void startDataSync(SyncModule module, Object meta) {

    }

    /**
     * startDataSave
     * External data save; currently does nothing.
     *
     * @param module module
     * @param meta meta data
     */
    public void startDataSave(SyncModule module, Object meta) {

    }

    /**
     * This returns the live map, so changes made through it skip the duplicate and validity checks
     * in enableModule.
     */
    public HashMap<String, SyncModule> getActiveModules() {
        return activeModules;
    }

    public boolean isSyncing() {
        return syncing;
    }

    /**
     * Replacing the map swaps the whole set of active modules at once; chains that have already
     * started keep their own snapshot list.
     */
    public void setActiveModules(HashMap<String, SyncModule> activeModules) {
        this.activeModules = activeModules;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }
}
