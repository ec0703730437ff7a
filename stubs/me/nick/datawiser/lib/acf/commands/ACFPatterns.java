/*
 * Stand-in for ACF's shared patterns; only the one this project uses.
 */
package me.nick.datawiser.lib.acf.commands;

import java.util.regex.Pattern;

final class ACFPatterns {

    static final Pattern COLON = Pattern.compile(":");

    private ACFPatterns() {
    }
}
