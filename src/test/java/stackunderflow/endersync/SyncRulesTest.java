/*
 * Checks SyncManager's failure and cancellation paths, along with module registration, lookups and
 * command parsing, using TestModule where a module the test controls is needed. Tests that
 * register a module disable it in finally, so the shared server keeps its seven defaults.
 * Listeners registered with listen are never removed, so each one acts only on the player names of
 * its own test.
 */
package stackunderflow.endersync;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

import stackunderflow.endersync.database.mysql.MySQL;
import stackunderflow.endersync.events.PlayerSyncStartEvent;
import stackunderflow.endersync.events.SyncModuleFinishedPlayerSave;
import stackunderflow.endersync.events.SyncModuleStartedPlayerSave;
import stackunderflow.endersync.events.SyncModuleStartedPlayerSync;
import stackunderflow.endersync.exceptions.DatabaseExceptions;
import stackunderflow.endersync.exceptions.ModuleExceptions;
import stackunderflow.endersync.modules.ArmorSyncModule;
import stackunderflow.endersync.modules.SyncModule;

/**
 * SyncManager's branches, the module refusals and look-ups, a missing row and command parsing.
 */
class SyncRulesTest extends StandInTestBase {

    /**
     * Syncs one module on the main thread and waits for its chain, so the outcome can be asserted
     * straight after.
     */
    static void sync(Player player, SyncModule module) {
        onMain(() -> {
            Main.API.syncPlayer(player, module);
            return null;
        });
    }

    @Test
    void aFailedFetchFailsTheSyncUnblocksAndKicksWhenSet() throws Exception {
        Player player = join("Fetcher");
        TestModule module = new TestModule("test_fetch", "INT NOT NULL");
        Main.API.registerModule(module);
        try (Connection connection = MySQL.INSTANCE.getConnection()) {
            // Dropping the module's table makes the row fetch fail: the sync reports syncFailed
            // and unblocks the player, and with kickOnFailedSync off the player stays online.
            connection.createStatement().execute("DROP TABLE test_fetch");
            sync(player, module);
            assertTrue(got(player, "syncFailed"));
            assertFalse(module.isPlayerBlocked(player));
            assertNotNull(Bukkit.getPlayer("Fetcher"));

            // The replaced text must match config.yml's indentation exactly; otherwise nothing
            // changes and the kick assertion fails.
            withConfig("kickOnFailedSync:\n      enabled: false", "kickOnFailedSync:\n      enabled: true", () -> sync(player, module));
            assertNull(Bukkit.getPlayer("Fetcher"));
        } finally {
            SyncManager.INSTANCE.disableModule("test_fetch");
        }
    }

    @Test
    void aModuleThatThrowsFailsTheSyncAndUnblocksEveryModule() throws Exception {
        Player player = join("Thrower");
        TestModule module = new TestModule("test_throw", "INT NOT NULL");
        module.throwOnSync = true;
        Main.API.registerModule(module);
        try {
            // Food is blocked beforehand to show that a failed sync unblocks every module, not
            // just the one that threw.
            Main.API.getModule("food").blockPlayer(player);
            // Cleared so that the syncCompleted from the join cannot spoil the negative check.
            player.messages.clear();
            sync(player, module);
            assertTrue(got(player, "syncFailed"));
            assertFalse(got(player, "syncCompleted"));
            assertFalse(module.isPlayerBlocked(player));
            assertFalse(Main.API.isPlayerBlockedByModule(player, "food"));
        } finally {
            SyncManager.INSTANCE.disableModule("test_throw");
        }
    }

    @Test
    void cancelledEventsStopTheSyncOrSkipOneModule() throws Exception {
        // The listener stays registered for the rest of the run, so it acts only on the two names
        // used here.
        listen(new Listener() {
            @EventHandler
            public void onStart(PlayerSyncStartEvent event) {
                event.setCancelled(event.getPlayer().getName().equals("Cancelled"));
            }

            @EventHandler
            public void onModule(SyncModuleStartedPlayerSync event) {
                event.setCancelled(event.getPlayer().getName().equals("Skipped") && event.getModule().getName().equals("food"));
            }
        });
        Player cancelled = join("Cancelled");
        // Cancelling the start event leaves the join silent and writes no rows.
        assertTrue(cancelled.messages.isEmpty());
        assertThrows(DatabaseExceptions.RowNotFoundException.class, () -> row("food", "Cancelled"));

        Player skipped = join("Skipped");
        assertTrue(got(skipped, "syncCompleted"));
        // Cancelling one module's event leaves that module blocking the player, while the other
        // modules run and release them; the skipped module's row is never written.
        assertTrue(Main.API.isPlayerBlockedByModule(skipped, "food"));
        assertFalse(Main.API.isPlayerBlockedByModule(skipped, "experience"));
        assertThrows(DatabaseExceptions.RowNotFoundException.class, () -> row("food", "Skipped"));
    }

    @Test
    void eachSavedModuleFiresItsStartAndFinishEventOnce() {
        AtomicInteger started = new AtomicInteger();
        AtomicInteger finished = new AtomicInteger();
        listen(new Listener() {
            @EventHandler
            public void onStarted(SyncModuleStartedPlayerSave event) {
                if (event.getPlayer().getName().equals("Counted")) started.incrementAndGet();
            }

            @EventHandler
            public void onFinished(SyncModuleFinishedPlayerSave event) {
                if (event.getPlayer().getName().equals("Counted")) finished.incrementAndGet();
            }
        });
        Player player = join("Counted");
        onMain(() -> {
            Main.API.savePlayer(player);
            return null;
        });
        // Start and finish counts both equal to the active module count show that each module
        // fired its events exactly once.
        int modules = SyncManager.INSTANCE.getActiveModules().size();
        assertEquals(modules, started.get());
        assertEquals(modules, finished.get());
    }

    @Test
    void silentSyncAndSaveSendNothing() {
        Player player = join("Quiet");
        player.messages.clear();
        onMain(() -> {
            // true makes both calls silent, so the cleared message list must stay empty.
            Main.API.syncPlayer(player, true);
            Main.API.savePlayer(player, true);
            return null;
        });
        assertTrue(player.messages.isEmpty());
    }

    @Test
    void enableModuleRefusesDuplicatesAndBrokenTablesAndLookUpsFailForUnknownNames() {
        // Armor is enabled at start, so a second instance is refused, and the exception carries a
        // module named armor.
        ModuleExceptions.ModuleAlreadyEnabledException twice = assertThrows(ModuleExceptions.ModuleAlreadyEnabledException.class,
                () -> Main.API.registerModule(new ArmorSyncModule()));
        assertEquals("armor", twice.getModule().getName());

        // The column type is not valid SQL, so the module is marked invalid, registering throws
        // with that same instance, and it is never enabled.
        TestModule broken = new TestModule("test_broken", "NOT A TYPE");
        assertFalse(broken.isValid());
        assertSame(broken, assertThrows(ModuleExceptions.InvalidModuleException.class, () -> Main.API.registerModule(broken)).getModule());
        assertFalse(SyncManager.INSTANCE.isModuleEnabled("test_broken"));

        assertThrows(ModuleExceptions.ModuleNotFoundException.class, () -> Main.API.getModule("nothing"));
        assertThrows(ModuleExceptions.ModuleNotFoundException.class, () -> SyncManager.INSTANCE.disableModule("nothing"));
        // An unknown module name gives false rather than throwing.
        assertFalse(Main.API.isPlayerBlockedByModule(join("Looker"), "nothing"));
    }

    @Test
    void aMissingRowIsReported() {
        assertThrows(DatabaseExceptions.RowNotFoundException.class, () -> row("inventory", "NeverJoined"));
    }

    @Test
    void aMissingRequiredWordGetsTheUsageAndAnUnknownWordTheList() {
        Player player = join("Typer");
        run("op Typer");
        // inv without its player word gets the usage line and opens no inventory.
        run("Typer /es inv");
        assertTrue(player.messages.get(player.messages.size() - 1).contains(message("commandUsage").replace("{usage}", "inv <player>")));
        assertNull(player.getOpenInventory());
        player.messages.clear();
        // onCommand is called directly with an unknown subcommand, and the list it answers with
        // takes four lines.
        Main.INSTANCE.onCommand(player, new Command("endersync"), "es", new String[] {"nothing"});
        assertEquals(4, player.messages.size());
    }
}
