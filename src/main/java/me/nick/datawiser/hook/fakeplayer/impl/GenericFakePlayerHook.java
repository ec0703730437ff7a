/*
 * Heuristic fake-player check that works without any other plugin.
 */
package me.nick.datawiser.hook.fakeplayer.impl;

import me.nick.datawiser.hook.fakeplayer.FakePlayerHook;

import org.bukkit.entity.Player;

public class GenericFakePlayerHook implements FakePlayerHook {

    @Override
    public boolean isFake(Player player) {
        // A player counts as fake when it has no network address, or when any plugin has attached
        // metadata under the key "NPC".
        return player.getAddress() == null || player.hasMetadata("NPC");
    }

    @Override
    public String getName() {
        return "Generic";
    }
}
