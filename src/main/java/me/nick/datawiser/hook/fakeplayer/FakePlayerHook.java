package me.nick.datawiser.hook.fakeplayer;

import org.bukkit.entity.Player;

/**
 * Check that decides whether a player is fake, with a name used in logs.
 */
public interface FakePlayerHook {

    boolean isFake(Player player);

    String getName();

}
