/*
 * Supplies TPS and MSPT figures. When the server reports TPS, the snapshot's fresh reading is
 * used. Otherwise TPS comes from this runnable as a tick task that timestamps each run over a
 * 60-second window. MSPT always comes from the snapshot's duration window.
 */
package me.nick.datawiser.metrics;

import java.util.ArrayDeque;
import java.util.Deque;

import me.nick.datawiser.logging.DataWiserLogger;

public class TpsSampler implements Runnable, TpsSource {

	private static final long WINDOW_NANOS = 60_000_000_000L;

	private final Deque<Long> tickTimes = new ArrayDeque<>();

	private final MainThreadSnapshot snapshot;
	private final ServerTickReader reader;

	public TpsSampler(MainThreadSnapshot snapshot, ServerTickReader reader) {
		this.snapshot = snapshot;
		this.reader = reader;
	}

	public boolean needsTickTask() {
		return !this.reader.reportsTps();
	}

	@Override
	public synchronized void run() {
		long now = System.nanoTime();
		this.tickTimes.addLast(now);

		// Trims timestamps more than 60 s older than the newest, so the deque holds one window of
		// runs.
		while (!this.tickTimes.isEmpty() && now - this.tickTimes.peekFirst() > WINDOW_NANOS)
			this.tickTimes.removeFirst();
	}

	@Override
	public Double getTps() {
		if (!this.reader.reportsTps())
			return this.sampledTps();

		Double serverTps = this.snapshot.serverTps();
		// A stale or missing reading gives null with a throttled warning rather than an old value.
		if (serverTps == null) {
			DataWiserLogger.warnThrottled("server-tps", "No fresh TPS reading from the main thread; TPS is missing from this heartbeat.");
			return null;
		}

		return round2(Math.min(20d, serverTps));
	}

	private synchronized Double sampledTps() {
		if (this.tickTimes.size() < 2)
			return null;

		long spanNanos = this.tickTimes.peekLast() - this.tickTimes.peekFirst();
		if (spanNanos <= 0L)
			return null;

		double seconds = spanNanos / 1_000_000_000d;
		// n timestamps span n-1 intervals. Example: 1201 timestamps over 60 s give 1200/60 = 20.0
		// TPS, which is then capped at 20 and rounded.
		double tps = (this.tickTimes.size() - 1) / seconds;
		return round2(Math.min(20d, tps));
	}

	@Override
	public Double getMsptAvg() {
		return this.snapshot.mspt().getAverage();
	}

	@Override
	public Double getMsptP95() {
		return this.snapshot.mspt().getP95();
	}

	@Override
	public Double getMsptMax() {
		return this.snapshot.mspt().getMax();
	}

	private static double round2(double value) {
		// Example: 19.876 → 1987.6 → 1988 → 19.88.
		return Math.round(value * 100d) / 100d;
	}

}
