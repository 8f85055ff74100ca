/*
 * Gives every test class one shared running server with the plug-in loaded, plus helpers to drive
 * it. The static block starts StandInServer and empties each active module's table once per JVM,
 * so test classes share state and pick distinct player names. Commands and joins go through
 * StandInServer.handle; API calls go through onMain so their async chains have finished before
 * anything is asserted.
 */
package stackunderflow.endersync;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.concurrent.Callable;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

import standin.StandInServer;
import stackunderflow.endersync.database.mysql.MySQL;
import stackunderflow.endersync.database.mysql.Row;
import stackunderflow.endersync.modules.SyncModule;
import stackunderflow.endersync.utils.Config;
import stackunderflow.endersync.utils.UUIDUtil;

/**
 * Starts the stand-in server with the plug-in once, on emptied tables, and drives it as its host does.
 */
abstract class StandInTestBase {

    static {
        StandInServer.start();
        // Any failure here becomes an IllegalStateException, which fails class initialisation and
        // with it every test in the subclasses.
        try (Connection connection = MySQL.INSTANCE.getConnection()) {
            for (String module : SyncManager.INSTANCE.getActiveModules().keySet()) {
                connection.createStatement().execute("DELETE FROM `" + module + "`");
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void run(String line) {
        StandInServer.handle(line);
    }

    static Player join(String name) {
        run("join " + name);
        // Gives null when the join was refused, for example while an update is in progress.
        return Bukkit.getPlayer(name);
    }

    /** Runs on the main thread, then waits until every chain it started has finished. */
    static <T> T onMain(Callable<T> task) {
        T result = Bukkit.getScheduler().callSync(task);
        // awaitIdle is needed because the API starts task chains that move between threads;
        // without it, asserts would see state from before the save or sync.
        Bukkit.getScheduler().awaitIdle();
        return result;
    }

    static Row row(String module, String name) throws Exception {
        // The row is found through the UUID the server gives the name, so this works for offline
        // and never-joined names; a missing row throws RowNotFoundException.
        return Main.API.getPlayerDataRow(Bukkit.getOfflinePlayer(UUIDUtil.getUUID(name)), Main.API.getModule(module));
    }

    static String message(String key) {
        // Removes the {prefix} placeholder so the rest can be matched inside a sent line, whatever
        // prefix and status mark getSTR put in front.
        return Config.INSTANCE.getMessage(key).replace("{prefix}", "");
    }

    static boolean got(Player player, String key) {
        // True if any line the player has received contains the message; tests clear
        // player.messages where earlier lines would interfere.
        return player.messages.stream().anyMatch(line -> line.contains(message(key)));
    }

    static Server.Console console() {
        return (Server.Console) Bukkit.getServer().getConsoleSender();
    }

    static void listen(Listener listener) {
        Bukkit.getServer().getPluginManager().registerEvents(listener, Main.INSTANCE);
    }

    /** Runs the task with text replaced in the data folder's config.yml, read again before and after. */
    static void withConfig(String text, String replacement, Runnable task) throws Exception {
        Path file = Main.INSTANCE.getDataFolder().toPath().resolve("config.yml");
        String original = Files.readString(file);
        // The config is reloaded after writing so the replaced text takes effect; finally writes
        // the original back and reloads even if the task throws.
        Files.writeString(file, original.replace(text, replacement));
        Config.INSTANCE.reloadConfig();
        try {
            task.run();
        } finally {
            Files.writeString(file, original);
            Config.INSTANCE.reloadConfig();
        }
    }

    /** A module of one INT column "value"; a null definition gives it a broken table. */
    static class TestModule extends SyncModule {

        boolean throwOnSync = false;

        TestModule(String name, String definition) {
            super(name);
            // The two player columns come first, as in the default module tables; finishModuleInit
            // then sets the module up, and a bad column definition leaves isValid false.
            getTableManager().addColumn("player_uuid", "VARCHAR(36) NOT NULL UNIQUE");
            getTableManager().addColumn("player_name", "VARCHAR(16) NOT NULL");
            getTableManager().addColumn("value", definition);
            finishModuleInit();
        }

        @Override
        public boolean onPlayerSync(Row row, Player player) {
            // throwOnSync lets a test make the sync fail with an exception.
            if (throwOnSync) {
                throw new IllegalStateException("module fails");
            }
            return true;
        }

        @Override
        public boolean onPlayerSave(Row row, Player player) {
            // A save always writes 1 and reports whether the update succeeded.
            row.set("value", 1);
            return row.update();
        }
    }
}
