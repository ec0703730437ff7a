/*
 * A provider of the heartbeat's performance figures: TPS and MSPT average, p95 and max in
 * milliseconds, each null when there is no reading.
 */
package me.nick.datawiser.metrics;

public interface TpsSource {

	Double getTps();

	Double getMsptAvg();

	Double getMsptP95();

	Double getMsptMax();

}
