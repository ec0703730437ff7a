/*
 * Maps the Minecraft release in a Bukkit version string to that release's protocol number, for
 * example "1.20.4-R0.1-SNAPSHOT" to 765. Covers 1.7.10 to 1.21.x; any other gives UNKNOWN.
 */
package me.nick.datawiser.protocol;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ServerProtocols {

	/**
	 * Captures the leading major.minor and an optional patch. "1.20.4-R0.1-SNAPSHOT" gives
	 * "1.20.4", "1.21-R0.1-SNAPSHOT" gives "1.21", and "git-Paper-1" gives no match.
	 */
	private static final Pattern RELEASE = Pattern.compile("^(\\d+\\.\\d+(?:\\.\\d+)?)");

	/**
	 * The keys are exact release strings, so a release such as "1.21.0" finds nothing.
	 */
	private static final Map<String, Integer> PROTOCOLS = new HashMap<>();

	static {
		put(5, "1.7.10");
		put(47, "1.8", "1.8.1", "1.8.2", "1.8.3", "1.8.4", "1.8.5", "1.8.6", "1.8.7", "1.8.8", "1.8.9");
		put(107, "1.9");
		put(108, "1.9.1");
		put(109, "1.9.2");
		put(110, "1.9.3", "1.9.4");
		put(210, "1.10", "1.10.1", "1.10.2");
		put(315, "1.11");
		put(316, "1.11.1", "1.11.2");
		put(335, "1.12");
		put(338, "1.12.1");
		put(340, "1.12.2");
		put(393, "1.13");
		put(401, "1.13.1");
		put(404, "1.13.2");
		put(477, "1.14");
		put(480, "1.14.1");
		put(485, "1.14.2");
		put(490, "1.14.3");
		put(498, "1.14.4");
		put(573, "1.15");
		put(575, "1.15.1");
		put(578, "1.15.2");
		put(735, "1.16");
		put(736, "1.16.1");
		put(751, "1.16.2");
		put(753, "1.16.3");
		put(754, "1.16.4", "1.16.5");
		put(755, "1.17");
		put(756, "1.17.1");
		put(757, "1.18", "1.18.1");
		put(758, "1.18.2");
		put(759, "1.19");
		put(760, "1.19.1", "1.19.2");
		put(761, "1.19.3");
		put(762, "1.19.4");
		put(763, "1.20", "1.20.1");
		put(764, "1.20.2");
		put(765, "1.20.3", "1.20.4");
		put(766, "1.20.5", "1.20.6");
		put(767, "1.21", "1.21.1");
		put(768, "1.21.2", "1.21.3");
		put(769, "1.21.4");
		put(770, "1.21.5");
		put(771, "1.21.6");
		put(772, "1.21.7", "1.21.8");
		put(773, "1.21.9", "1.21.10");
		put(774, "1.21.11");
	}

	private ServerProtocols() {}

	/**
	 * Releases that share one protocol are listed in one call. A release listed twice keeps the
	 * later number.
	 */
	private static void put(int protocol, String... releases) {
		for (String release : releases)
			PROTOCOLS.put(release, protocol);
	}

	public static int forBukkitVersion(String bukkitVersion) {
		Matcher matcher = RELEASE.matcher(bukkitVersion);
		// The pattern is anchored at the start, so a string that does not begin with digits gives
		// UNKNOWN.
		if (!matcher.find())
			return ClientProtocolResolver.UNKNOWN;

		// Because \d+ is greedy, "1.21.10" is looked up whole and not as "1.21.1".
		Integer protocol = PROTOCOLS.get(matcher.group(1));
		return protocol == null ? ClientProtocolResolver.UNKNOWN : protocol;
	}

}
