/*
 * Starts the plug-in. onEnable reads the config, sets up the database settings, the sync manager,
 * the API and the updater, then enables the sync modules, registers listeners and subcommands, and
 * finally starts an update check off the main thread. The order matters because later steps read
 * static instances that earlier steps set, such as INSTANCE and MySQL.INSTANCE, which a module's
 * table creation uses. onCommand passes the words after the label to each subcommand in list order
 * and prints every usage line when none takes them.
 */
package stackunderflow.endersync;

import co.aikar.taskchain.BukkitTaskChainFactory;
import co.aikar.taskchain.TaskChain;
import co.aikar.taskchain.TaskChainFactory;

import java.util.Arrays;
import java.util.List;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

import stackunderflow.endersync.api.EnderSyncAPI;
import stackunderflow.endersync.autoupdater.AutoUpdater;
import stackunderflow.endersync.commands.CommandReload;
import stackunderflow.endersync.commands.CommandUpdate;
import stackunderflow.endersync.commands.manipulation.CommandEnd;
import stackunderflow.endersync.commands.manipulation.CommandInv;
import stackunderflow.endersync.database.mysql.MySQL;
import stackunderflow.endersync.exceptions.ModuleExceptions;
import stackunderflow.endersync.listeners.CommandPreprocessListener;
import stackunderflow.endersync.listeners.InventoryCloseListener;
import stackunderflow.endersync.listeners.PlayerJoinListener;
import stackunderflow.endersync.listeners.SyncModuleFinishedPlayerSaveListener;
import stackunderflow.endersync.modules.ArmorSyncModule;
import stackunderflow.endersync.modules.EnderChestSyncModule;
import stackunderflow.endersync.modules.ExperienceSyncModule;
import stackunderflow.endersync.modules.FoodSyncModule;
import stackunderflow.endersync.modules.InventorySyncModule;
import stackunderflow.endersync.modules.PotionEffectsSyncModule;
import stackunderflow.endersync.modules.SyncModule;
import stackunderflow.endersync.modules.VaultEconomySyncModule;
import stackunderflow.endersync.utils.Command;
import stackunderflow.endersync.utils.Config;
import stackunderflow.endersync.utils.StringFormatter;

/**
 * Main
 * The plug-in's entry point, called by the server.
 */
public class Main extends JavaPlugin {

    /**
     * Set first in onEnable, so code that runs later during enable, such as TableManager's error
     * logging, can reach the plug-in.
     */
    public static Main INSTANCE;
    public static EnderSyncAPI API;
    /**
     * The plug-in's id on the update site, which AutoUpdater's URLs name.
     */
    public static int resourceID = 0;

    /**
     * Null until onEnable runs, so newChain works only after enable.
     */
    private static TaskChainFactory taskChainFactory;

    /**
     * True only when setupEconomy found a Vault economy provider; it decides whether the economy
     * module is enabled.
     */
    public boolean vault_sync_enable = false;
    /**
     * The provider VaultEconomySyncModule reads and writes balances through; it stays null when no
     * provider is registered.
     */
    public Economy economy = null;

    private boolean DEBUG = false;
    private List<Command> commands;

    @Override
    public void onEnable() {
        INSTANCE = this;
        saveDefaultConfig();
        new Config();
        DEBUG = getConfig().getBoolean("plugin.debug");
        taskChainFactory = BukkitTaskChainFactory.create(this);

        // Must come before the modules are enabled, because each module creates its table through
        // MySQL.INSTANCE.
        new MySQL(getConfig().getString("database.host"), getConfig().getInt("database.port"),
                getConfig().getString("database.database"), getConfig().getString("database.user"),
                getConfig().getString("database.password"));
        new SyncManager();
        API = new EnderSyncAPI();
        new AutoUpdater();
        // Runs before the module list so vault_sync_enable is known in time, and after DEBUG is
        // read so its debug line can appear.
        setupEconomy();

        enableModule(new ArmorSyncModule());
        enableModule(new InventorySyncModule());
        enableModule(new EnderChestSyncModule());
        enableModule(new ExperienceSyncModule());
        enableModule(new FoodSyncModule());
        enableModule(new PotionEffectsSyncModule());
        // Without a provider, economy stays null and the module's balance calls would have nothing
        // to call, so the module is added only when there is one.
        if (vault_sync_enable) {
            enableModule(new VaultEconomySyncModule());
        }

        getServer().getPluginManager().registerEvents(new PlayerJoinListener(), this);
        getServer().getPluginManager().registerEvents(new InventoryCloseListener(), this);
        getServer().getPluginManager().registerEvents(new CommandPreprocessListener(), this);
        getServer().getPluginManager().registerEvents(new SyncModuleFinishedPlayerSaveListener(), this);

        commands = Arrays.asList(new CommandReload("reload"), new CommandUpdate("update"),
                new CommandInv("inv <player>"), new CommandEnd("end <player>"));

        // Runs asynchronously so the update check does not hold up the main server thread.
        getServer().getScheduler().runTaskAsynchronously(this, () -> AutoUpdater.INSTANCE.autoUpdate());
        log("Enabled version " + getVersion());
    }

    /**
     * Keeps Vault's economy provider where the server has one; a server without Vault still starts.
     */
    private void setupEconomy() {
        try {
            RegisteredServiceProvider<Economy> provider = getServer().getServicesManager().getRegistration(Economy.class);
            // Only a non-null provider turns economy sync on; otherwise both fields keep their
            // defaults.
            if (provider != null && provider.getProvider() != null) {
                economy = provider.getProvider();
                vault_sync_enable = true;
            }
        } catch (NoClassDefFoundError e) {
            logDebug("Vault not found, economy sync disabled.");
        }
    }

    /**
     * Logs a module that is already enabled or invalid and carries on, so one bad module does not
     * stop the others or the rest of enable.
     */
    private void enableModule(SyncModule module) {
        try {
            SyncManager.INSTANCE.enableModule(module);
        } catch (ModuleExceptions.ModuleAlreadyEnabledException | ModuleExceptions.InvalidModuleException e) {
            logError(e.getMessage());
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, org.bukkit.command.Command command, String label, String[] args) {
        // The first subcommand whose call accepts the words handles them, because call returns
        // false only when its identifier words don't match. For "inv Steve", "reload" and "update"
        // fail on the first word, and CommandInv runs.
        for (Command subCommand : commands) {
            if (subCommand.call(sender, args)) {
                return true;
            }
        }
        // No subcommand matched, so each usage line is sent under the label the sender typed.
        for (Command subCommand : commands) {
            new StringFormatter("{prefix} \u00a7e/" + label + " " + subCommand.getCmdString()).sendMessageTo(sender);
        }
        // Returns true here too, so Bukkit does not add its own usage message.
        return true;
    }

    public static <T> TaskChain<T> newChain() {
        return taskChainFactory.newChain();
    }

    public String getVersion() {
        return getDescription().getVersion();
    }

    public boolean isDEBUG() {
        return DEBUG;
    }

    public ConsoleCommandSender getConsole() {
        return getServer().getConsoleSender();
    }

    public void log(String message) {
        getConsole().sendMessage("\u00a77[\u00a7bEnderSync\u00a77] \u00a7r" + message);
    }

    public void logDebug(String message) {
        if (isDEBUG()) {
            log("\u00a77[DEBUG] " + message);
        }
    }

    public void logError(String message) {
        log("\u00a7c" + message);
    }
}
