/*
 * Stand-in for Bukkit's scheduler: tasks that run on the server's main thread, counted in ticks.
 */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {

    void runTask(Plugin plugin, Runnable task);

    void runTaskTimer(Plugin plugin, Runnable task, long delay, long period);

    void cancelTasks(Plugin plugin);
}
