/*
 * Tests MainThreadSnapshot, TpsSampler and TickDurationWindow against a fake ServerTickReader. The
 * clock is the now field in nanoseconds, so time moves only when a test sets it.
 */
package me.nick.datawiser.metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class MetricsTest {

    private static final long SECOND = TimeUnit.SECONDS.toNanos(1L);

    private long now;
    private Double serverTps = 19.876d;
    private long[] tickTimes = {2_000_000L, 4_000_000L};

    /**
     * Each override returns the test's current fields, so changing serverTps or tickTimes changes
     * what the next run reads. A null serverTps also makes reportsTps false.
     */
    private final ServerTickReader reader = new ServerTickReader(null, null, null) {
        @Override
        public boolean reportsTps() {
            return serverTps != null;
        }

        @Override
        public Double tps() {
            return serverTps;
        }

        @Override
        public long[] tickTimes() {
            return tickTimes;
        }

        @Override
        public Double averageTickTimeMillis() {
            return 7d;
        }
    };

    /**
     * The online count is fixed at 3, and the clock is now.
     */
    private final MainThreadSnapshot snapshot = new MainThreadSnapshot(() -> 3, () -> now);

    @Test
    void snapshotKeepsServerTpsForSixtySeconds() {
        snapshot.readTicksFrom(reader);
        snapshot.run();
        assertEquals(3, snapshot.online());
        // Exactly sixty seconds after the run at zero, the reading still counts; one second later
        // it is null.
        now = 60 * SECOND;
        assertEquals(19.876d, snapshot.serverTps());
        now = 61 * SECOND;
        assertNull(snapshot.serverTps());
    }

    @Test
    void snapshotSamplesTickTimesEveryFifthRunAndFallsBackToTheAverage() {
        snapshot.readTicksFrom(reader);
        // Four runs produce no MSPT figure. The fifth reads tick times of 2 and 4 ms, which
        // average to 3.
        for (int run = 1; run < 5; run++) {
            snapshot.run();
        }
        assertNull(snapshot.mspt().getAverage());
        snapshot.run();
        assertEquals(3d, snapshot.mspt().getAverage());

        // With no tick times, the reader's average of 7 ms is recorded instead, which shows up as
        // the max.
        tickTimes = null;
        for (int run = 0; run < 5; run++) {
            snapshot.run();
        }
        assertEquals(7d, snapshot.mspt().getMax());
    }

    @Test
    void samplerCapsAndRoundsServerTpsAndDropsStaleReadings() {
        snapshot.readTicksFrom(reader);
        TpsSampler sampler = new TpsSampler(snapshot, reader);
        assertFalse(sampler.needsTickTask());
        snapshot.run();
        // 19.876 is rounded to two decimals.
        assertEquals(19.88d, sampler.getTps());

        serverTps = 25d;
        snapshot.run();
        // 25 is capped at 20.
        assertEquals(20d, sampler.getTps());

        now = 61 * SECOND;
        assertNull(sampler.getTps());
    }

    @Test
    void samplerCountsItsOwnTicksWhenTheServerReportsNoTps() throws Exception {
        serverTps = null;
        TpsSampler sampler = new TpsSampler(snapshot, reader);
        // The reader reports no TPS, so the sampler needs its own tick task. After a single run it
        // has no rate yet.
        assertTrue(sampler.needsTickTask());
        sampler.run();
        assertNull(sampler.getTps());
        Thread.sleep(5L);
        sampler.run();
        Thread.sleep(5L);
        sampler.run();
        double tps = sampler.getTps();
        assertTrue(tps <= 20d && tps == Math.round(tps * 100d) / 100d, "capped and rounded: " + tps);
    }

    @Test
    void windowStatsAndExpiry() {
        TickDurationWindow window = new TickDurationWindow(10 * SECOND);
        assertNull(window.stats(0L).getAverage());
        long[] twenty = new long[20];
        for (int i = 0; i < twenty.length; i++) {
            twenty[i] = (i + 1) * 1_000_000L;
        }
        window.addDurations(0L, twenty);
        // Twenty durations of 1 to 20 ms are stamped at zero, then one 50 ms average at five
        // seconds.
        window.addAverage(5 * SECOND, 50d);

        // At ten seconds the first batch is exactly one window old and is kept. The average is
        // (210 + 50) / 21. The p95 index is ceil(0.95 × 21) − 1 = 19, which holds 20. The max is
        // 50.
        TickDurationWindow.Stats stats = window.stats(10 * SECOND);
        assertEquals(260d / 21d, stats.getAverage(), 1e-9);
        assertEquals(20d, stats.getP95());
        assertEquals(50d, stats.getMax());

        // One nanosecond later the batch has expired and only 50 is left. At sixteen seconds that
        // entry is eleven seconds old and the window is empty.
        stats = window.stats(10 * SECOND + 1L);
        assertEquals(50d, stats.getAverage());
        assertNull(window.stats(16 * SECOND).getMax());
    }
}
