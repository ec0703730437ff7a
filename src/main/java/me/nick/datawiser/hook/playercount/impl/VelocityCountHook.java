/*
 * Reports only the players on this proxy, asked of the Velocity server on each call; it is the
 * fallback source and holds no resources.
 */
package me.nick.datawiser.hook.playercount.impl;

import me.nick.datawiser.DataWiser;
import me.nick.datawiser.hook.playercount.PlayerCountHook;

public class VelocityCountHook implements PlayerCountHook {

    @Override
    public int getPlayerCount() {
        return DataWiser.getInstance().getServer().getPlayerCount();
    }

    @Override
    public String getName() {
        return "Velocity";
    }

    @Override
    public void shutdown() {}
}
