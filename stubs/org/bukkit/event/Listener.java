// Stand-in of org.bukkit.event.Listener (not the real API)
package org.bukkit.event;

public interface Listener {
}
