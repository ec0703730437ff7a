package me.nick.datawiser.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Collections;

import net.kyori.adventure.text.format.NamedTextColor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilRulesTest {

    @TempDir
    File root;

    @Test
    void adventureTranslateColoursLegacyText() {
        assertEquals(NamedTextColor.GREEN, AdventureCC.translate("&aHi").color());
    }

    @Test
    void handshakeHostnameDropsOnlyADecimalPort() {
        assertEquals("play.example.com", HandshakeHostname.sanitize("  play.example.com:25565 "));
        assertEquals("play.example.com:abc", HandshakeHostname.sanitize("play.example.com:abc"));
        assertEquals("[2001:db8::1]", HandshakeHostname.sanitize("[2001:db8::1]"));
        assertEquals("[2001:db8::1]", HandshakeHostname.sanitize("[2001:db8::1]:25565"));
        assertNull(HandshakeHostname.sanitize("play.example.com\u0000FML\u0000"));
        assertNull(HandshakeHostname.sanitize("   "));
    }

    @Test
    void ipAnonymizerKeepsTheNetworkPrefix() throws Exception {
        assertEquals("203.0.113.0/24", IpAnonymizer.anonymize(InetAddress.getByName("203.0.113.7")));
        assertEquals("2001:db8:85a3::/48", IpAnonymizer.anonymize(InetAddress.getByName("2001:db8:85a3:8d3:1319:8a2e:370:7348")));
        assertNull(IpAnonymizer.anonymize(null));
    }

    @Test
    void proxyForwardingReadsEachOfItsThreeFiles() throws Exception {
        assertFalse(ProxyForwarding.isEnabled(root));
        write("spigot.yml", "settings:\n  bungeecord: false\n");
        write("paper.yml", "settings: [not, a, map");
        assertFalse(ProxyForwarding.isEnabled(root));

        write("paper.yml", "settings:\n  velocity-support:\n    enabled: true\n");
        assertTrue(ProxyForwarding.isEnabled(root));
        assertTrue(new File(root, "paper.yml").delete());

        assertTrue(new File(root, "config").mkdir());
        write("config/paper-global.yml", "proxies:\n  velocity:\n    enabled: true\n");
        assertTrue(ProxyForwarding.isEnabled(root));
        assertTrue(new File(root, "config/paper-global.yml").delete());

        write("spigot.yml", "settings:\n  bungeecord: true\n");
        assertTrue(ProxyForwarding.isEnabled(root));
    }

    private void write(String name, String yaml) throws Exception {
        Files.write(new File(root, name).toPath(), Collections.singletonList(yaml));
    }
}
