/*
 * Reads the network-wide count straight from the RedisBungee API on every call, with no caching;
 * shutdown has nothing to release.
 */
package me.nick.datawiser.hook.playercount.impl;

import com.imaginarycode.minecraft.redisbungee.RedisBungeeAPI;

import me.nick.datawiser.hook.playercount.PlayerCountHook;

public class RedisBungeeCountHook implements PlayerCountHook {

    @Override
    public int getPlayerCount() {
        return RedisBungeeAPI.getRedisBungeeApi().getCount();
    }

    @Override
    public String getName() {
        return "RedisBungee";
    }

    @Override
    public void shutdown() {}
}
