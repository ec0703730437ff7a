/*
 * Assembles a ClientProtocolResolver for Bukkit players from whatever is installed, using
 * reflection throughout so none of these plugins or Paper classes are needed at compile time.
 * Enabled ViaVersion (both package layouts) and ProtocolSupport add translator sources in that
 * order. Paper's NetworkClient gives a per-player fallback, and the server's own protocol is the
 * last resort. Any failure while building a source leaves that source out.
 */
package me.nick.datawiser.protocol;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class BukkitClientProtocol {

	private static final String[] TRANSLATION_PLUGINS = {"ViaVersion", "ViaBackwards", "ViaRewind", "ProtocolSupport"};

	private BukkitClientProtocol() {}

	public static ClientProtocolResolver<Player> detect() {
		List<ClientProtocolResolver.Source<Player>> translators = new ArrayList<>();

		Plugin via = plugin("ViaVersion");
		if (via != null) {
			addIfPresent(translators, viaVersion(via, "com.viaversion.viaversion.api.Via"));
			addIfPresent(translators, viaVersion(via, "us.myles.ViaVersion.api.Via"));
		}

		Plugin protocolSupport = plugin("ProtocolSupport");
		if (protocolSupport != null)
			addIfPresent(translators, protocolSupport(protocolSupport));

		// Set if any translation plugin is enabled, even when no source could be built for it, so
		// the resolver answers UNKNOWN instead of the server protocol, which a translated client
		// need not match.
		boolean translatorInstalled = false;
		for (String name : TRANSLATION_PLUGINS)
			translatorInstalled |= plugin(name) != null;

		// Computed once here and captured, so the supplier returns a fixed value.
		int server = serverProtocol();
		return new ClientProtocolResolver<>(translators, translatorInstalled, paperPerPlayer(), () -> server);
	}

	private static void addIfPresent(List<ClientProtocolResolver.Source<Player>> sources, ClientProtocolResolver.Source<Player> source) {
		if (source != null)
			sources.add(source);
	}

	private static Plugin plugin(String name) {
		try {
			Plugin plugin = Bukkit.getPluginManager().getPlugin(name);
			return plugin == null || !plugin.isEnabled() ? null : plugin;
		} catch (Throwable unavailable) {
			return null;
		}
	}

	private static ClientProtocolResolver.Source<Player> viaVersion(Plugin via, String viaClass) {
		try {
			// Loaded through the plugin's own class loader, which can see classes this plugin's
			// loader may not.
			Class<?> entry = Class.forName(viaClass, true, via.getClass().getClassLoader());
			Method getApi = entry.getMethod("getAPI");
			Method getPlayerVersion = getApi.getReturnType().getMethod("getPlayerVersion", UUID.class);
			// getAPI is called again on every lookup rather than cached.
			return player -> (Integer) getPlayerVersion.invoke(getApi.invoke(null), player.getUniqueId());
		} catch (Throwable absent) {
			return null;
		}
	}

	private static ClientProtocolResolver.Source<Player> protocolSupport(Plugin plugin) {
		try {
			Class<?> api = Class.forName("protocolsupport.api.ProtocolSupportAPI", true, plugin.getClass().getClassLoader());
			Method getProtocolVersion = api.getMethod("getProtocolVersion", Player.class);
			Method getId = getProtocolVersion.getReturnType().getMethod("getId");
			return player -> (Integer) getId.invoke(getProtocolVersion.invoke(null, player));
		} catch (Throwable absent) {
			return null;
		}
	}

	private static ClientProtocolResolver.Source<Player> paperPerPlayer() {
		try {
			Class<?> networkClient = Class.forName("com.destroystokyo.paper.network.NetworkClient");
			Method getProtocolVersion = networkClient.getMethod("getProtocolVersion");
			// A player that is not a NetworkClient gives UNKNOWN, so the resolver moves on to the
			// server protocol.
			return player -> networkClient.isInstance(player) ? (Integer) getProtocolVersion.invoke(player) : ClientProtocolResolver.UNKNOWN;
		} catch (Throwable absent) {
			return null;
		}
	}

	private static int serverProtocol() {
		try {
			// The server's own protocol number is tried first. A negative value or any failure
			// falls back to mapping the Bukkit version string, and then to UNKNOWN.
			Object unsafe = Bukkit.class.getMethod("getUnsafe").invoke(null);
			Method getProtocolVersion = Class.forName("org.bukkit.UnsafeValues").getMethod("getProtocolVersion");
			int protocol = (Integer) getProtocolVersion.invoke(unsafe);
			if (protocol >= 0)
				return protocol;
		} catch (Throwable ignored) {
		}

		try {
			return ServerProtocols.forBukkitVersion(Bukkit.getBukkitVersion());
		} catch (Throwable unavailable) {
			return ClientProtocolResolver.UNKNOWN;
		}
	}

}
