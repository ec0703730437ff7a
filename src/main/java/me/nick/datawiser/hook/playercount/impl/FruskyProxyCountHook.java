/*
 * Serves the online count from a cache that one daemon thread refreshes every five seconds, so
 * getPlayerCount never blocks on the service. The constructor fills the cache once before
 * scheduling, and shutdown stops later refreshes.
 */
package me.nick.datawiser.hook.playercount.impl;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import me.nick.datawiser.hook.playercount.PlayerCountHook;
import me.nick.datawiser.logging.DataWiserLogger;

import net.pvpgym.api.ServiceException;
import net.pvpgym.proxy.ProxyPlugin;

public class FruskyProxyCountHook implements PlayerCountHook {

    /**
     * Starts at 0, which is what callers see until the first successful refresh.
     */
    private final AtomicInteger cachedCount = new AtomicInteger(0);
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "FruskyProxy-CountRefresh");
        // A daemon thread, so a scheduler left running does not keep the JVM alive.
        t.setDaemon(true);
        return t;
    });

    public FruskyProxyCountHook() {
        refreshCount();
        scheduler.scheduleAtFixedRate(this::refreshCount, 5, 5, TimeUnit.SECONDS);
    }

    private void refreshCount() {
        try {
            ProxyPlugin plugin = ProxyPlugin.getInstance();
            // A missing plugin or any failure keeps the last stored count rather than resetting
            // it.
            if (plugin == null) return;
            cachedCount.set(plugin.getServiceManager().getNetworkService().getOnlineUserCount());
        } catch (ServiceException e) {
            DataWiserLogger.warnThrottled("frusky-count", "FruskyProxy player count unavailable: " + e.getMessage());
        } catch (Throwable t) {
            // Catching Throwable keeps one failed run from cancelling the fixed-rate schedule;
            // both failure paths share one throttle key.
            DataWiserLogger.warnThrottled("frusky-count", "FruskyProxy player count refresh failed: " + t);
        }
    }

    @Override
    public int getPlayerCount() {
        return cachedCount.get();
    }

    @Override
    public String getName() {
        return "FruskyProxy";
    }

    @Override
    public void shutdown() {
        scheduler.shutdown();
    }
}
