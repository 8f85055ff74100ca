// Stand-in of org.bukkit.event.Event (not the real API)
package org.bukkit.event;

public abstract class Event {
    public abstract HandlerList getHandlers();
}
