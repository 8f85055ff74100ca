// Stand-in of org.bukkit.plugin.Plugin (not the real API)
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
