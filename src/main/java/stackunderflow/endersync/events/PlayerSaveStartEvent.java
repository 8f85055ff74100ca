/*
 * A cancellable Bukkit event that carries one player, marking the start of a player save. A
 * listener can cancel it, which BukkitUtils.call reports as false.
 */
package stackunderflow.endersync.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PlayerSaveStartEvent extends Event implements Cancellable {

    private Player player;
    private boolean cancelled;
    /**
     * One static list for the whole class, because Bukkit looks listeners up through
     * getHandlerList.
     */
    private static final HandlerList handlers = new HandlerList();

    public PlayerSaveStartEvent(Player player) {
        setPlayer(player);
        setCancelled(false);
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    public Player getPlayer() { return player; }

    public void setPlayer(Player player) {
        this.player = player;
    }
}
