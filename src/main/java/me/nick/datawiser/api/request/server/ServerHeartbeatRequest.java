/*
 * Body of the heartbeat sent to the panel: the count of real online players, TPS, MSPT average,
 * p95 and max, the open sessions and whether tick metrics are sent.
 */
package me.nick.datawiser.api.request.server;

import java.util.List;

import me.nick.datawiser.core.SessionTracker;
import me.nick.datawiser.metrics.PerformanceSnapshot;

public class ServerHeartbeatRequest {

    private int online;
    private Double tps;
    private Double msptAvg;
    private Double msptP95;
    private Double msptMax;
    private List<SessionTracker.Session> sessions;
    private boolean tickMetrics;

    public static ServerHeartbeatRequest from(int online, PerformanceSnapshot performance, List<SessionTracker.Session> sessions, boolean tickMetrics) {
        ServerHeartbeatRequest request = new ServerHeartbeatRequest();
        request.online = online;
        request.tps = performance.getTps();
        request.msptAvg = performance.getMsptAvg();
        request.msptP95 = performance.getMsptP95();
        request.msptMax = performance.getMsptMax();
        request.sessions = sessions;
        request.tickMetrics = tickMetrics;
        return request;
    }
}
