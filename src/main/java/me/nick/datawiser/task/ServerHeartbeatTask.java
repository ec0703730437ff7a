/*
 * Builds and sends one server heartbeat per run. Once the core exists, it takes a performance
 * snapshot and a count of online players that are not fake. It packs these with the sessions
 * snapshot and the core's tick-metrics setting into a request posted to "server/heartbeat". A null
 * core or a null player count makes run return before anything is sent.
 */
package me.nick.datawiser.task;

import me.nick.datawiser.DataWiser;
import me.nick.datawiser.api.request.server.ServerHeartbeatRequest;
import me.nick.datawiser.logging.DataWiserLogger;
import me.nick.datawiser.metrics.PerformanceSnapshot;
import me.nick.datawiser.util.OnlinePlayers;

public class ServerHeartbeatTask implements Runnable
{
    @Override
    public void run()
    {
        DataWiser plugin = DataWiser.getInstance();

        // getCore() is dereferenced by every later step, so a null core ends the run before any
        // snapshot is taken.
        if (plugin.getCore() == null)
        {
            return;
        }

        PerformanceSnapshot snapshot = plugin.getPerformanceProviderManager().snapshot();
        Integer online = onlinePlayers(plugin);

        // No count available: skip this heartbeat instead of sending one without it.
        if (online == null)
        {
            return;
        }

        ServerHeartbeatRequest body = ServerHeartbeatRequest.from(
            online,
            snapshot,
            plugin.getCore().getSessions().snapshot(),
            plugin.getCore().sendsTickMetrics()
        );

        plugin.getCore().heartbeat("server/heartbeat", body);
    }

    /**
     * Uses the main thread snapshot when it is scheduled, otherwise reads the count directly.
     * Returns null when no count is available.
     */
    private Integer onlinePlayers(DataWiser plugin)
    {
        if (plugin.isMainThreadSnapshotScheduled())
        {
            // online() is null until the main-thread snapshot has produced a value. The warning
            // shares the "online-players" throttle key with OnlinePlayers' read-failure warning.
            Integer online = plugin.getMainThreadSnapshot().online();

            if (online == null)
            {
                DataWiserLogger.warnThrottled("online-players", "No online-player count from the main thread yet; skipping this heartbeat.");
            }

            return online;
        }

        // This direct read also returns null on any failure, which run treats the same as a
        // missing cached count.
        return OnlinePlayers.count(plugin.getFakePlayerHookManager());
    }
}
