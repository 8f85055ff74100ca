/*
 * Small helpers over the Bukkit API for firing events and checking permissions.
 */
package stackunderflow.endersync.utils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class BukkitUtils {

    /**
     * Calls the event and answers false when a listener cancelled it.
     */
    public static boolean call(Event event) {
        Bukkit.getServer().getPluginManager().callEvent(event);
        // An event that can't be cancelled always counts as passed.
        return !(event instanceof Cancellable) || !((Cancellable) event).isCancelled();
    }

    public static boolean playerHasPermission(Player player, String permission) {
        return player.hasPermission(permission);
    }
}
