/*
 * Checks the order in which ClientProtocolResolver tries its sources and when it falls back to
 * UNKNOWN, and checks ServerProtocols' mapping of Bukkit version strings.
 */
package me.nick.datawiser.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class ProtocolTest {

    /**
     * This source throws, to show that a failing source is skipped rather than failing resolve.
     */
    private static final ClientProtocolResolver.Source<String> THROWS = player -> {
        throw new IllegalStateException("no API");
    };

    @Test
    void resolverAsksTranslatorsThenPerPlayerThenServer() {
        // The throwing translator is passed over, and the second translator's 340 wins over
        // per-player 47 and server 765.
        assertEquals(340, new ClientProtocolResolver<>(Arrays.asList(THROWS, player -> 340), false, player -> 47, () -> 765).resolve("Alex"));
        // An installed translator that gives no answer makes the server protocol untrustworthy.
        assertEquals(ClientProtocolResolver.UNKNOWN, new ClientProtocolResolver<>(Collections.singletonList(player -> -1), false, player -> 47, () -> 765).resolve("Alex"));
        // With the flag set to true and no translators, the result is UNKNOWN even though the
        // per-player and server sources both answer.
        assertEquals(ClientProtocolResolver.UNKNOWN, new ClientProtocolResolver<String>(Collections.emptyList(), true, player -> 47, () -> 765).resolve("Alex"));
        assertEquals(47, new ClientProtocolResolver<String>(Collections.emptyList(), false, player -> 47, () -> 765).resolve("Alex"));
        // The per-player source throws, so the server's 765 is used.
        assertEquals(765, new ClientProtocolResolver<>(Collections.emptyList(), false, THROWS, () -> 765).resolve("Alex"));
        // With no per-player source and a negative server protocol, the result is UNKNOWN.
        assertEquals(ClientProtocolResolver.UNKNOWN, new ClientProtocolResolver<String>(Collections.emptyList(), false, null, () -> -5).resolve("Alex"));
    }

    @Test
    void serverProtocolsMapsReleasesFrom1710To121() {
        assertEquals(765, ServerProtocols.forBukkitVersion("1.20.4-R0.1-SNAPSHOT"));
        assertEquals(5, ServerProtocols.forBukkitVersion("1.7.10-R0.1-SNAPSHOT"));
        assertEquals(47, ServerProtocols.forBukkitVersion("1.8.8-R0.1-SNAPSHOT"));
        assertEquals(767, ServerProtocols.forBukkitVersion("1.21-R0.1-SNAPSHOT"));
        // "1.21.10" maps to 773, not to the 767 of 1.21.1.
        assertEquals(773, ServerProtocols.forBukkitVersion("1.21.10-R0.1-SNAPSHOT"));
        assertEquals(ClientProtocolResolver.UNKNOWN, ServerProtocols.forBukkitVersion("1.6.4-R0.1-SNAPSHOT"));
        // There is no leading release number at all.
        assertEquals(ClientProtocolResolver.UNKNOWN, ServerProtocols.forBukkitVersion("git-Paper-1"));
    }
}
