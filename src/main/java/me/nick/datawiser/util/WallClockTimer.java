/*
 * Runs a task on one daemon thread at a fixed wall-clock rate, independent of server ticks. A run
 * that throws is logged under a throttle key and the schedule goes on. close stops it.
 */
package me.nick.datawiser.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import me.nick.datawiser.logging.DataWiserLogger;

public final class WallClockTimer
{
    private final ScheduledExecutorService executor;

    private WallClockTimer(ScheduledExecutorService executor)
    {
        this.executor = executor;
    }

    public static WallClockTimer start(String threadName, Runnable task, long delay, long period, TimeUnit unit)
    {
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, threadName);
            thread.setDaemon(true);
            return thread;
        });

        // A throwing run would cancel every later one, so each run is wrapped.
        executor.scheduleAtFixedRate(() -> {
            try
            {
                task.run();
            }
            catch (Throwable failed)
            {
                DataWiserLogger.warnThrottled("timer-" + threadName, threadName + " run failed: " + failed);
            }
        }, delay, period, unit);

        return new WallClockTimer(executor);
    }

    public void close()
    {
        executor.shutdownNow();
    }
}
