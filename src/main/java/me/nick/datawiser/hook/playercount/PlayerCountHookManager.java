/*
 * Picks one player count source at startup and forwards count and shutdown calls to it. detectHook
 * must run before getPlayerCount, which would otherwise find no hook.
 */
package me.nick.datawiser.hook.playercount;

import lombok.Getter;

import me.nick.datawiser.DataWiser;
import me.nick.datawiser.hook.playercount.impl.FruskyProxyCountHook;
import me.nick.datawiser.hook.playercount.impl.RedisBungeeCountHook;
import me.nick.datawiser.hook.playercount.impl.VelocityCountHook;
import me.nick.datawiser.util.Classes;

@Getter
public class PlayerCountHookManager {

    private PlayerCountHook activeHook;

    public void detectHook() {
        this.activeHook = resolveHook();
        DataWiser.getInstance().getLogger().info("Player count source: " + activeHook.getName());
    }

    /**
     * The order sets priority: if both plugin classes are present RedisBungee wins, and the local
     * proxy count is the fallback when neither is.
     */
    private static PlayerCountHook resolveHook() {
        if (Classes.isAvailable("com.imaginarycode.minecraft.redisbungee.RedisBungeeAPI")) {
            return new RedisBungeeCountHook();
        }

        if (Classes.isAvailable("net.pvpgym.proxy.ProxyPlugin")) {
            return new FruskyProxyCountHook();
        }

        return new VelocityCountHook();
    }

    public void shutdownHook() {
        // The null check lets shutdown run even if detection never happened.
        if (activeHook != null) {
            activeHook.shutdown();
        }
    }

    public int getPlayerCount() {
        return activeHook.getPlayerCount();
    }
}
