/*
 * Reads TPS and tick timings from the running server by reflection on no-argument methods that
 * only some server implementations expose. detect looks each method up, then keeps only those
 * whose trial call returns a usable value, so reportsTps and reportsTickTimes reflect what
 * actually answered. Every read swallows failures and returns null.
 */
package me.nick.datawiser.metrics;

import java.lang.reflect.Method;

import org.bukkit.Bukkit;

public class ServerTickReader {

	private final Method getTps;
	private final Method getTickTimes;
	private final Method getAverageTickTime;

	ServerTickReader(Method getTps, Method getTickTimes, Method getAverageTickTime) {
		this.getTps = getTps;
		this.getTickTimes = getTickTimes;
		this.getAverageTickTime = getAverageTickTime;
	}

	public static ServerTickReader detect() {
		Method tps = method("getTPS");
		Method tickTimes = method("getTickTimes");
		Method average = method("getAverageTickTime");

		ServerTickReader probe = new ServerTickReader(tps, tickTimes, average);
		// A method that exists but gives null or an unusable value on the probe is treated as
		// absent from then on.
		return new ServerTickReader(
				probe.tps() == null ? null : tps,
				probe.tickTimes() == null ? null : tickTimes,
				probe.averageTickTimeMillis() == null ? null : average);
	}

	private static Method method(String name) {
		try {
			return Bukkit.getServer().getClass().getMethod(name);
		} catch (Throwable absent) {
			return null;
		}
	}

	public boolean reportsTps() {
		return this.getTps != null;
	}

	public boolean reportsTickTimes() {
		return this.getTickTimes != null || this.getAverageTickTime != null;
	}

	public Double tps() {
		Object result = invoke(this.getTps);
		// Only the first element is used; an empty array, NaN or infinity counts as no reading.
		if (result instanceof double[]) {
			double[] tps = (double[]) result;
			if (tps.length > 0 && !Double.isNaN(tps[0]) && !Double.isInfinite(tps[0]))
				return tps[0];
		}
		return null;
	}

	public long[] tickTimes() {
		Object result = invoke(this.getTickTimes);
		// A copy is returned, so the caller never holds the array the server returned.
		return result instanceof long[] ? ((long[]) result).clone() : null;
	}

	public Double averageTickTimeMillis() {
		Object result = invoke(this.getAverageTickTime);
		return result instanceof Double ? (Double) result : null;
	}

	private static Object invoke(Method method) {
		if (method == null)
			return null;
		try {
			return method.invoke(Bukkit.getServer());
		} catch (Throwable failed) {
			return null;
		}
	}

}
