// Stand-in of org.bukkit.scheduler.BukkitScheduler (not the real API)
package org.bukkit.scheduler;

import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Object lock = new Object();
    private int pending;
    private volatile Thread mainThread;
    private final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor(r -> {
        mainThread = new Thread(r, "Server thread");
        mainThread.setDaemon(true);
        return mainThread;
    });
    private final ExecutorService async = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Scheduler async thread");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * The plugin argument is ignored here, unlike Bukkit, which rejects a disabled plugin, and the
     * delay is wall-clock time at 50 ms a tick rather than counted server ticks.
     */
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long ticks) {
        submit(task, Math.max(0, ticks) * 50, false);
        return nextId.getAndIncrement();
    }

    /**
     * This stub returns nothing and ignores the plugin, unlike Bukkit, which returns a BukkitTask.
     */
    public void runTaskAsynchronously(Plugin plugin, Runnable task) { submit(task, 0, true); }

    public <T> T callSync(Callable<T> callable) {
        FutureTask<T> future = new FutureTask<>(callable);
        if (isPrimaryThread()) {
            future.run();
        } else {
            submit(future, 0, false);
        }
        try {
            return future.get();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof RuntimeException cause ? cause : new RuntimeException(e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    public boolean isPrimaryThread() { return Thread.currentThread() == mainThread; }

    public void awaitIdle() {
        if (isPrimaryThread()) {
            throw new IllegalStateException("awaitIdle called on the main thread");
        }
        synchronized (lock) {
            while (pending > 0) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    public void shutdown() {
        main.shutdown();
        async.shutdown();
    }

    private void submit(Runnable task, long delayMillis, boolean isAsync) {
        changePending(1);
        Runnable counted = () -> {
            try {
                task.run();
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                changePending(-1);
            }
        };
        try {
            if (isAsync) {
                async.execute(counted);
            } else {
                main.schedule(counted, delayMillis, TimeUnit.MILLISECONDS);
            }
        } catch (RejectedExecutionException e) {
            changePending(-1);
            throw e;
        }
    }

    private void changePending(int delta) {
        synchronized (lock) {
            pending += delta;
            if (pending == 0) {
                lock.notifyAll();
            }
        }
    }
}
