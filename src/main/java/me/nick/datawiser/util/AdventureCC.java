/*
 * Converts '&'-coded legacy text into Adventure components, so "&aHi" becomes a green Hi.
 */
package me.nick.datawiser.util;

import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public class AdventureCC {

    public static final LegacyComponentSerializer LEGACY_SERIALIZER = LegacyComponentSerializer.builder()
            .character('&')
            .extractUrls()
            .build();

    public static TextComponent translate(String text) {
        return LEGACY_SERIALIZER.deserialize(text);
    }
}
