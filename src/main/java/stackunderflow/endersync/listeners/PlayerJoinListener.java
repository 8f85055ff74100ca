/*
 * Runs each join at HIGHEST priority. While an update is installing it kicks the player and stops
 * there. Otherwise it may schedule the update prompt, and it then starts the player's sync.
 */
package stackunderflow.endersync.listeners;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

import stackunderflow.endersync.Main;
import stackunderflow.endersync.SyncManager;
import stackunderflow.endersync.autoupdater.AutoUpdater;
import stackunderflow.endersync.utils.BukkitUtils;
import stackunderflow.endersync.utils.Config;
import stackunderflow.endersync.utils.StringFormatter;

public class PlayerJoinListener implements Listener {

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerJoin(final PlayerJoinEvent event) {

        Player player = event.getPlayer();

        if(AutoUpdater.INSTANCE.isUpdateInProgress()) {
            player.kickPlayer(new StringFormatter(Config.INSTANCE.getMessage("kickReasonUpdate")).getSTR());
            // A kicked player returns before startPlayerSync, so no sync is started for them.
            return;
        }

        if(AutoUpdater.INSTANCE.isWaitingForUpdatePlayerConfirm() && BukkitUtils.playerHasPermission(player, "endersync.update")) {
            // A delay of 60 ticks, which is three seconds at the normal 20 ticks per second, shows
            // the prompt after the join finishes. Only players with "endersync.update" get it.
            Bukkit.getScheduler().scheduleSyncDelayedTask(Main.INSTANCE, () -> AutoUpdater.INSTANCE.sendUpdateMessage(player), 60);
        }

        SyncManager.INSTANCE.startPlayerSync(player);
    }
}
