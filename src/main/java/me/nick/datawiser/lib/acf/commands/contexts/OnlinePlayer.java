/*
 * Deprecated alias that only passes the player on to the bukkit.contexts OnlinePlayer constructor
 * and adds no behaviour of its own.
 */
package me.nick.datawiser.lib.acf.commands.contexts;

import org.bukkit.entity.Player;

/**
 * @deprecated Use {@link me.nick.datawiser.lib.acf.commands.bukkit.contexts.OnlinePlayer}
 */
@Deprecated
public class OnlinePlayer extends me.nick.datawiser.lib.acf.commands.bukkit.contexts.OnlinePlayer {
    public OnlinePlayer(Player player) {
        super(player);
    }
}
