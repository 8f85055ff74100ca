// Stand-in of org.bukkit.event.HandlerList (not the real API)
package org.bukkit.event;

public class HandlerList {
}
