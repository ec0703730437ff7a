/*
 * Tick durations in milliseconds, each stamped with the time it was added, over a sliding window.
 * Entries older than the window drop out; stats gives the average, the 95th percentile (nearest
 * rank) and the maximum of what is left, all null when nothing is.
 */
package me.nick.datawiser.metrics;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import lombok.AllArgsConstructor;
import lombok.Getter;

public final class TickDurationWindow {

	private final long windowNanos;

	private final Deque<Entry> entries = new ArrayDeque<>();

	public TickDurationWindow(long windowNanos) {
		this.windowNanos = windowNanos;
	}

	public synchronized void addDurations(long nowNanos, long[] tickNanos) {
		for (long duration : tickNanos)
			this.entries.addLast(new Entry(nowNanos, duration / 1_000_000d));
		this.expire(nowNanos);
	}

	public synchronized void addAverage(long nowNanos, double millis) {
		this.entries.addLast(new Entry(nowNanos, millis));
		this.expire(nowNanos);
	}

	public synchronized Stats stats(long nowNanos) {
		this.expire(nowNanos);
		if (this.entries.isEmpty())
			return new Stats(null, null, null);

		double[] millis = this.entries.stream().mapToDouble(entry -> entry.millis).sorted().toArray();
		int p95 = (int) Math.ceil(0.95d * millis.length) - 1;
		return new Stats(Arrays.stream(millis).average().getAsDouble(), millis[p95], millis[millis.length - 1]);
	}

	private void expire(long nowNanos) {
		while (!this.entries.isEmpty() && nowNanos - this.entries.peekFirst().atNanos > this.windowNanos)
			this.entries.removeFirst();
	}

	@AllArgsConstructor
	private static final class Entry {
		private final long atNanos;
		private final double millis;
	}

	@Getter
	@AllArgsConstructor
	public static final class Stats {
		private final Double average;
		private final Double p95;
		private final Double max;
	}

}
