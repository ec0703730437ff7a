/*
 * Asks the Asteroid API's fake-player registry whether the player's UUID belongs to a fake player.
 */
package me.nick.datawiser.hook.fakeplayer.impl;

import me.nick.datawiser.hook.fakeplayer.FakePlayerHook;
import me.serbob.asteroidapi.registries.FakePlayerRegistry;

import org.bukkit.entity.Player;

public class AsteroidFakePlayerHook implements FakePlayerHook {

    @Override
    public boolean isFake(Player player) {
        return FakePlayerRegistry.INSTANCE.isAFakePlayer(player.getUniqueId());
    }

    @Override
    public String getName() {
        return "Asteroid";
    }
}
