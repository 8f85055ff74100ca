/*
 * Cancels a player's command at HIGHEST priority when vault sync is enabled and the
 * "vault_economy" module reports that player as blocked. The player is then told why.
 */
package stackunderflow.endersync.listeners;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

import stackunderflow.endersync.Main;
import stackunderflow.endersync.SyncManager;
import stackunderflow.endersync.exceptions.ModuleExceptions;
import stackunderflow.endersync.modules.SyncModule;
import stackunderflow.endersync.utils.Config;
import stackunderflow.endersync.utils.StringFormatter;

public class CommandPreprocessListener implements Listener {

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onCommandPreprocess(final PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();

        // With vault sync disabled, no command is ever touched here.
        if(Main.INSTANCE.vault_sync_enable) {

            SyncModule economySyncModule = null;
            try {
                economySyncModule = SyncManager.INSTANCE.getModule("vault_economy");
            } catch (ModuleExceptions.ModuleNotFoundException e) {
                // A missing economy module also cancels the command, so while vault sync is on,
                // every command fails until that module is registered.
                e.printStackTrace();
                event.setCancelled(true);
                return;
            }

            if(economySyncModule.isPlayerBlocked(player)) {
                event.setCancelled(true);
                // The text comes from the "syncNoCommandsAllowed" config message, formatted as a
                // failure.
                player.sendMessage(new StringFormatter(Config.INSTANCE.getMessage("syncNoCommandsAllowed")).setSuccess(false).getSTR());
            }

        }

    }
}
