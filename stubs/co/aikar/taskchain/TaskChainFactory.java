// Stand-in of co.aikar.taskchain.TaskChainFactory (not the real API)
package co.aikar.taskchain;

import org.bukkit.plugin.Plugin;

public class TaskChainFactory {
    private final Plugin plugin;

    TaskChainFactory(Plugin plugin) {
        this.plugin = plugin;
    }

    public <T> TaskChain<T> newChain() { return new TaskChain<>(plugin); }
}
