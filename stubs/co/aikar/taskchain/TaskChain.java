// Stand-in of co.aikar.taskchain.TaskChain (not the real API)
package co.aikar.taskchain;

import java.util.*;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class TaskChain<T> {
    private final Plugin plugin;
    private final List<Step> steps = new ArrayList<>();
    private final Map<String, Object> data = Collections.synchronizedMap(new HashMap<>());

    TaskChain(Plugin plugin) {
        this.plugin = plugin;
    }

    public TaskChain<T> async(Runnable task) {
        steps.add(new Step(true, task));
        return this;
    }

    public TaskChain<T> sync(Runnable task) {
        steps.add(new Step(false, task));
        return this;
    }

    public void execute() { runStep(new ArrayList<>(steps), 0); }
    public Object setTaskData(String key, Object value) { return data.put(key, value); }

    @SuppressWarnings("unchecked")
    public <R> R getTaskData(String key) { return (R) data.get(key); }

    private void runStep(List<Step> list, int index) {
        if (index >= list.size()) {
            return;
        }
        Step step = list.get(index);
        Runnable task = () -> {
            try {
                step.task().run();
            } catch (Throwable t) {
                t.printStackTrace();
                return;
            }
            runStep(list, index + 1);
        };
        if (step.async()) {
            Bukkit.getScheduler().runTaskAsynchronously(plugin, task);
        } else {
            // Every sync step is scheduled for a later tick here, even when already on the main
            // thread; the library runs a step at once when already on the right thread.
            Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, task, 0);
        }
    }

    private record Step(boolean async, Runnable task) { }
}
