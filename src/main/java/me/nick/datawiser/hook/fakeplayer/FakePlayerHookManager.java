/*
 * Holds the fake-player checks for the server and answers one question: is this player fake.
 * detectHooks must run once before isFake is used, because the list starts empty. It always adds
 * the generic check and adds the Asteroid check only when that API's class is present, then logs
 * the names of the active checks.
 */
package me.nick.datawiser.hook.fakeplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;

import me.nick.datawiser.DataWiser;
import me.nick.datawiser.hook.fakeplayer.impl.AsteroidFakePlayerHook;
import me.nick.datawiser.hook.fakeplayer.impl.GenericFakePlayerHook;
import me.nick.datawiser.logging.DataWiserLogger;
import me.nick.datawiser.util.Classes;

import org.bukkit.entity.Player;

@Getter
public class FakePlayerHookManager {
    /**
     * Checks run in insertion order, so the generic check is always asked first.
     */
    private final List<FakePlayerHook> activeHooks = new ArrayList<>();

    /**
     * Probe supported fake-player APIs and register whichever match.
     * The log names whichever hooks matched (or just "Generic" if none).
     */
    public void detectHooks() {
        activeHooks.add(new GenericFakePlayerHook()); // fall-back for any plugin

        // The class probe comes first, so the Asteroid hook class, which refers to that API, is
        // only created when the API is loaded.
        if (Classes.isAvailable("me.serbob.asteroidapi.registries.FakePlayerRegistry")) {
            activeHooks.add(new AsteroidFakePlayerHook());
        }

        DataWiser.getInstance().getLogger().info("Fake player detection: "
                + activeHooks.stream().map(FakePlayerHook::getName).collect(Collectors.joining(", ")));
    }

    /**
     * Returns true as soon as any check says so. A check that throws is logged under a per-hook
     * throttle key, counted as not fake, and the remaining checks still run.
     */
    public boolean isFake(Player player) {
        for (FakePlayerHook hook : activeHooks) {
            try {
                if (hook.isFake(player)) {
                    return true;
                }
            } catch (Throwable t) {
                DataWiserLogger.warnThrottled("fake-player-" + hook.getName(), hook.getName() + " fake player check failed: " + t);
            }
        }

        return false;
    }
}
