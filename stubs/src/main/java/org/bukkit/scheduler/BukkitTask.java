// Stand-in for Paper's BukkitTask: a task that runs after a delay in ticks, and again each period when that is above 0.
package org.bukkit.scheduler;

public class BukkitTask {
    private final Runnable task;
    private final long period;
    private long delay;
    private boolean cancelled;

    public BukkitTask(Runnable task, long delay, long period) {
        this.task = task;
        this.delay = delay;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }

    // Counts one tick down and runs the task when it is due; true once the task is done.
    public boolean tick() {
        if (!cancelled && --delay <= 0) {
            task.run();
            delay = period;
        }
        return cancelled || delay <= 0;
    }
}
