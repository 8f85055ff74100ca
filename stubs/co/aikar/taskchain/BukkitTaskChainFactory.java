// Stand-in of co.aikar.taskchain.BukkitTaskChainFactory (not the real API)
package co.aikar.taskchain;

import org.bukkit.plugin.Plugin;

public final class BukkitTaskChainFactory {
    private BukkitTaskChainFactory() { }
    public static TaskChainFactory create(Plugin plugin) { return new TaskChainFactory(plugin); }
}
