/*
 * One reading of the four performance figures for a heartbeat; any of them may be null.
 */
package me.nick.datawiser.metrics;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public final class PerformanceSnapshot {

	private final Double tps;
	private final Double msptAvg;
	private final Double msptP95;
	private final Double msptMax;

}
