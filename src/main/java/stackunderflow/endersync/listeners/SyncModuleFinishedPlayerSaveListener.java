/*
 * Listens for SyncModuleFinishedPlayerSave at HIGHEST priority, but the handler body is empty, so
 * each event passes through unchanged.
 */
package stackunderflow.endersync.listeners;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

import stackunderflow.endersync.events.SyncModuleFinishedPlayerSave;

public class SyncModuleFinishedPlayerSaveListener implements Listener {

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onSyncModuleFinishedPlayerSave(final SyncModuleFinishedPlayerSave event) {
    }
}
