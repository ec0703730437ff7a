/*
 * Stand-in for the Bukkit server interface, with Paper's getTPS, getTickTimes, getAverageTickTime,
 * getCommandMap and getAsyncScheduler; only the members this project calls.
 */
package org.bukkit;

import java.util.Collection;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import org.bukkit.command.CommandMap;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

    String getName();

    String getVersion();

    String getBukkitVersion();

    Collection<? extends Player> getOnlinePlayers();

    BukkitScheduler getScheduler();

    PluginManager getPluginManager();

    CommandMap getCommandMap();

    AsyncScheduler getAsyncScheduler();

    double[] getTPS();

    long[] getTickTimes();

    double getAverageTickTime();
}
