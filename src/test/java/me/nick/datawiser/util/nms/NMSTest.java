/*
 * Checks how NMS reads a Bukkit version string into a minor number, and how it maps that number to
 * a supported Version, including the fallback cases.
 */
package me.nick.datawiser.util.nms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class NMSTest {

    @Test
    void parsesTheMinorOnlyFromALeadingOne() {
        assertEquals(20, NMS.parseMinor("1.20.4-R0.1-SNAPSHOT"));
        assertEquals(-1, NMS.parseMinor("git-1.20"));
        // The minor here is larger than an int can hold, so parsing returns -1 instead of
        // overflowing.
        assertEquals(-1, NMS.parseMinor("1.99999999999-R0.1"));
    }

    @Test
    void resolvesOldToNullAndUnknownToLatest() {
        assertNull(NMS.resolve(6));
        assertEquals(NMS.Version.v1_7, NMS.resolve(7));
        assertEquals(NMS.Version.v1_20, NMS.resolve(20));
        // 22 has no Version of its own, and -1 is what parseMinor returns on failure, so both
        // resolve to the latest, v1_21.
        assertEquals(NMS.Version.v1_21, NMS.resolve(22));
        assertEquals(NMS.Version.v1_21, NMS.resolve(-1));
        assertTrue(NMS.Version.v1_16.isHigherOrEqual(NMS.Version.v1_16) && NMS.Version.v1_16.isLowerOrEqual(NMS.Version.v1_16));
        assertTrue(!NMS.Version.v1_12.isHigherOrEqual(NMS.Version.v1_16));
    }
}
