/*
 * Periodic task that copies readings into volatile fields so other threads can read them without
 * touching the server. Each run stores the online count and, once a tick reader is attached, the
 * latest TPS with its timestamp. Every fifth run it also feeds the raw tick durations, or failing
 * that the average tick time, into a 60-second window. TPS is reported only while fresh.
 */
package me.nick.datawiser.metrics;

import java.util.concurrent.TimeUnit;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

public final class MainThreadSnapshot implements Runnable {

	public static final long PERIOD_TICKS = 20L;

	static final int TICK_TIMES_EVERY = 5;

	static final long STALE_NANOS = TimeUnit.SECONDS.toNanos(60L);

	private static final long WINDOW_NANOS = TimeUnit.SECONDS.toNanos(60L);

	private final Supplier<Integer> onlinePlayers;

	private final LongSupplier nanoClock;

	private final TickDurationWindow tickDurations = new TickDurationWindow(WINDOW_NANOS);

	private volatile ServerTickReader ticks;

	private volatile Integer online;
	private volatile Double serverTps;
	private volatile long tpsAtNanos;

	private int runs;

	public MainThreadSnapshot(Supplier<Integer> onlinePlayers) {
		this(onlinePlayers, System::nanoTime);
	}

	MainThreadSnapshot(Supplier<Integer> onlinePlayers, LongSupplier nanoClock) {
		this.onlinePlayers = onlinePlayers;
		this.nanoClock = nanoClock;
	}

	public void readTicksFrom(ServerTickReader reader) {
		this.ticks = reader;
	}

	@Override
	public void run() {
		Integer count = this.onlinePlayers.get();
		// A null count keeps the previous value instead of clearing it.
		if (count != null)
			this.online = count;

		ServerTickReader reader = this.ticks;
		if (reader == null)
			return;

		long now = this.nanoClock.getAsLong();

		Double tps = reader.tps();
		if (tps != null) {
			this.serverTps = tps;
			this.tpsAtNanos = now;
		}

		// The counter starts at 0, so runs 5, 10, 15 and so on sample durations. Raw durations
		// take priority over the average.
		if (++this.runs % TICK_TIMES_EVERY == 0) {
			long[] durations = reader.tickTimes();
			if (durations != null) {
				this.tickDurations.addDurations(now, durations);
			} else {
				Double average = reader.averageTickTimeMillis();
				if (average != null)
					this.tickDurations.addAverage(now, average);
			}
		}
	}

	public Integer online() {
		return this.online;
	}

	public Double serverTps() {
		Double tps = this.serverTps;
		// Example: a reading taken at 0 s is still returned at 60 s and is null at 61 s, since
		// only an age strictly over 60 s counts as stale.
		return tps == null || this.nanoClock.getAsLong() - this.tpsAtNanos > STALE_NANOS ? null : tps;
	}

	public TickDurationWindow.Stats mspt() {
		return this.tickDurations.stats(this.nanoClock.getAsLong());
	}
}
