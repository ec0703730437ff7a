/*
 * Stand-in for Bukkit's PlayerLoginEvent: the player, the hostname it connected with and the
 * login result.
 */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerLoginEvent {

    public enum Result {
        ALLOWED
    }

    private final Player player;
    private final String hostname;
    private final Result result;

    public PlayerLoginEvent(Player player, String hostname, Result result) {
        this.player = player;
        this.hostname = hostname;
        this.result = result;
    }

    public Player getPlayer() {
        return player;
    }

    public String getHostname() {
        return hostname;
    }

    public Result getResult() {
        return result;
    }
}
