/*
 * The open player sessions. join opens one and sends the join to the panel; quit ends the player's
 * session and sends the quit, and does nothing for a player without one (a fake player, or one who
 * joined before setup). snapshot lists the open sessions for the heartbeat.
 */
package me.nick.datawiser.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.AllArgsConstructor;
import lombok.Getter;

import me.nick.datawiser.api.request.server.player.ServerPlayerJoinRequest;

import org.bukkit.entity.Player;

public final class SessionTracker {

    static final String JOIN_PATH = "server/player/join";
    static final String QUIT_PATH = "server/player/quit";

    private final DataWiserCore core;

    private final Map<UUID, Session> open = new ConcurrentHashMap<>();

    SessionTracker(DataWiserCore core) {
        this.core = core;
    }

    public void join(Player player, ServerPlayerJoinRequest request) {
        this.open.put(player.getUniqueId(), new Session(request.getUuid(), request.getName(), System.currentTimeMillis()));
        this.core.send(JOIN_PATH, request);
    }

    public void quit(Player player) {
        Session session = this.open.remove(player.getUniqueId());
        if (session != null) {
            this.core.send(QUIT_PATH, session);
        }
    }

    public List<Session> snapshot() {
        return new ArrayList<>(this.open.values());
    }

    @Getter
    @AllArgsConstructor
    public static final class Session {
        private final String uuid;
        private final String name;
        private final long joinedAt;
    }
}
