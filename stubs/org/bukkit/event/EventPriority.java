// Stand-in of org.bukkit.event.EventPriority (not the real API)
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
