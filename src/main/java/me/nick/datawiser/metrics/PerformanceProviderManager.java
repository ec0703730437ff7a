/*
 * Keeps the performance provider that detect's factory builds and reads all four figures from it
 * in one snapshot.
 */
package me.nick.datawiser.metrics;

import java.util.function.Supplier;

import me.nick.datawiser.logging.DataWiserLogger;

public final class PerformanceProviderManager {

	private volatile TpsSource provider;

	public void detect(Supplier<TpsSource> factory) {
		this.provider = factory.get();
		DataWiserLogger.info("Performance provider: " + this.provider.getClass().getSimpleName());
	}

	public PerformanceSnapshot snapshot() {
		TpsSource source = this.provider;
		return new PerformanceSnapshot(source.getTps(), source.getMsptAvg(), source.getMsptP95(), source.getMsptMax());
	}

}
