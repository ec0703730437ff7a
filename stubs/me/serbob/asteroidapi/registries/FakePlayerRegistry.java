/*
 * Stand-in for the Asteroid API's fake-player registry, for compiling only: the build drops it
 * from its classes, so the stand-in server runs as a server without that plugin.
 */
package me.serbob.asteroidapi.registries;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class FakePlayerRegistry {

    public static final FakePlayerRegistry INSTANCE = new FakePlayerRegistry();

    private final Set<UUID> fakePlayers = ConcurrentHashMap.newKeySet();

    public boolean isAFakePlayer(UUID uuid) {
        return fakePlayers.contains(uuid);
    }
}
