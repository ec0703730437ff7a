/*
 * Builds a join record for each real player and hands joins and quits to the core session tracker.
 * When the server is not behind a proxy, login stores the sanitized handshake hostname under the
 * player's UUID. Join removes that entry and sends it as the domain, together with an anonymized
 * IP prefix, a Java or Bedrock type and the client protocol. The pending map is shared by the
 * login, join and quit handlers, so an entry never outlives the player's session.
 */
package me.nick.datawiser.listener;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.nick.datawiser.DataWiser;
import me.nick.datawiser.api.request.server.player.ServerPlayerJoinRequest;
import me.nick.datawiser.protocol.BukkitClientProtocol;
import me.nick.datawiser.protocol.ClientProtocolResolver;
import me.nick.datawiser.util.HandshakeHostname;
import me.nick.datawiser.util.IpAnonymizer;
import me.nick.datawiser.util.ProxyForwarding;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class ConnectionListener implements Listener {

	/**
	 * Map size at which a login first triggers a sweep; below it, entries are only removed by join
	 * or quit.
	 */
	private static final int PENDING_SWEEP_THRESHOLD = 64;

	/**
	 * Age past which a pending hostname is treated as belonging to a login that never joined.
	 */
	private static final long PENDING_MAX_AGE_MILLIS = 30L * 1000L;

	private final DataWiser plugin;

	private final boolean behindProxy;

	private final Map<UUID, PendingHostname> pendingHostnames = new ConcurrentHashMap<>();

	private ClientProtocolResolver<Player> protocols;

	public ConnectionListener(DataWiser plugin) {
		this.plugin = plugin;

		// The server directory is taken as two levels above the data folder (plugins/<name>, then
		// the server root). If either parent is missing, the working directory is used instead.
		// Proxy forwarding is checked once here and fixed for this listener's lifetime.
		File pluginsFolder = plugin.getDataFolder() == null ? null : plugin.getDataFolder().getParentFile();
		File serverDirectory = pluginsFolder == null ? new File(".") : pluginsFolder.getParentFile();
		this.behindProxy = ProxyForwarding.isEnabled(serverDirectory == null ? new File(".") : serverDirectory);
	}

	@EventHandler(priority = EventPriority.MONITOR)
	public void onLogin(PlayerLoginEvent event) {
		// Behind a proxy nothing is recorded, so every join there gets a null domain.
		if (this.behindProxy || !this.plugin.isSetup())
			return;

		// At MONITOR priority the result is final, so a login denied by any handler stores no
		// entry for a player who will never join.
		if (event.getResult() != PlayerLoginEvent.Result.ALLOWED)
			return;

		String hostname = HandshakeHostname.sanitize(event.getHostname());
		if (hostname == null)
			return;

		// Sweeping before the insert keeps the map bounded by age once it reaches the threshold.
		this.sweepStalePending();
		this.pendingHostnames.put(event.getPlayer().getUniqueId(), new PendingHostname(hostname));
	}

	@EventHandler(priority = EventPriority.MONITOR)
	public void onJoin(PlayerJoinEvent event) {
		Player player = event.getPlayer();

		// The entry is cleared here too, so a hostname recorded for a fake player or before setup
		// does not linger.
		if (!this.plugin.isSetup() || this.plugin.getFakePlayerHookManager().isFake(player)) {
			this.pendingHostnames.remove(player.getUniqueId());
			return;
		}

		ServerPlayerJoinRequest request = new ServerPlayerJoinRequest();
		request.setUuid(player.getUniqueId().toString());
		request.setName(player.getName());
		InetSocketAddress address = player.getAddress();
		request.setIpPrefix(address == null ? null : IpAnonymizer.anonymize(address.getAddress()));
		request.setType(this.playerType(player.getUniqueId()));

		// remove rather than get, so each recorded hostname is used by exactly one join.
		PendingHostname pending = this.pendingHostnames.remove(player.getUniqueId());
		request.setDomain(pending == null ? null : pending.hostname);

		request.setProtocolVersion(this.protocols().resolve(player));

		this.plugin.getCore().getSessions().join(player, request);
	}

	@EventHandler(priority = EventPriority.MONITOR)
	public void onQuit(PlayerQuitEvent event) {
		// Covers players who quit without a completed join, whose entry would otherwise wait for a
		// sweep.
		this.pendingHostnames.remove(event.getPlayer().getUniqueId());
		this.plugin.getCore().getSessions().quit(event.getPlayer());
	}

	private ClientProtocolResolver<Player> protocols() {
		// Detected on the first join, not in the constructor, and then reused for every later
		// player.
		if (this.protocols == null)
			this.protocols = BukkitClientProtocol.detect();
		return this.protocols;
	}

	private void sweepStalePending() {
		if (this.pendingHostnames.size() < PENDING_SWEEP_THRESHOLD)
			return;

		long cutoff = System.currentTimeMillis() - PENDING_MAX_AGE_MILLIS;
		Iterator<Map.Entry<UUID, PendingHostname>> entries = this.pendingHostnames.entrySet().iterator();
		while (entries.hasNext()) {
			// Example: with 64 or more pending, an entry recorded at t=0 is removed by a login at
			// t=31 s but kept at t=29 s.
			if (entries.next().getValue().recordedAt < cutoff)
				entries.remove();
		}
	}

	/**
	 * Floodgate is reached by reflection, so it is not needed at compile time. Without its class
	 * every player is Java. Any other reflective or linkage failure gives Unknown rather than
	 * guessing.
	 */
	private String playerType(UUID uuid) {
		try {
			Class<?> apiClass = Class.forName("org.geysermc.floodgate.api.FloodgateApi");
			Object api = apiClass.getMethod("getInstance").invoke(null);
			return Boolean.TRUE.equals(apiClass.getMethod("isFloodgatePlayer", UUID.class).invoke(api, uuid)) ? "Bedrock" : "Java";
		} catch (ClassNotFoundException absent) {
			return "Java";
		} catch (ReflectiveOperationException | LinkageError unavailable) {
			return "Unknown";
		}
	}

	private static final class PendingHostname {
		private final String hostname;
		private final long recordedAt;

		private PendingHostname(String hostname) {
			this.hostname = hostname;
			// Set when the login is recorded; the sweep compares it against the cutoff.
			this.recordedAt = System.currentTimeMillis();
		}
	}

}
