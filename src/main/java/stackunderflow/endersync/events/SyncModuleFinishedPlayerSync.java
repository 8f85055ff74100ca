/*
 * Bukkit event type for a player's sync through one sync module, holding both objects. It is
 * created uncancelled, and listeners can change that through setCancelled. The instance
 * getHandlers and the static getHandlerList both return one shared list, as Bukkit needs to
 * register and call handlers.
 */
package stackunderflow.endersync.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

import stackunderflow.endersync.modules.SyncModule;

public class SyncModuleFinishedPlayerSync extends Event implements Cancellable {

    private SyncModule module;
    private Player player;
    private boolean cancelled;
    /**
     * Shared by all instances, because Bukkit registers handlers per event class, not per event
     * object.
     */
    private static final HandlerList handlers = new HandlerList();

    public SyncModuleFinishedPlayerSync(Player player, SyncModule module) {
        setPlayer(player);
        setCancelled(false);
        setModule(module);
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    public HandlerList getHandlers() {
        return this.handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    public SyncModule getModule() { return module; }

    public Player getPlayer() { return player; }

    public void setModule(SyncModule module) {
        this.module = module;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }
}
