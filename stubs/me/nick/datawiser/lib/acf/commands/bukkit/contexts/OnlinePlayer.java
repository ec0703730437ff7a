/*
 * Stand-in for ACF's OnlinePlayer argument type: a player who is online.
 */
package me.nick.datawiser.lib.acf.commands.bukkit.contexts;

import org.bukkit.entity.Player;

public class OnlinePlayer {

    public final Player player;

    public OnlinePlayer(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
