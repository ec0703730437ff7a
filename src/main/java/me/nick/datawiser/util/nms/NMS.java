/*
 * Reduces the Bukkit version string to a minor number and then to a Version constant, which
 * callers compare with isHigherOrEqual and isLowerOrEqual. Parsing and resolving are
 * package-visible statics that take plain input. getMinorVersion and getVersion are thin wrappers
 * that feed them Bukkit.getBukkitVersion.
 */
package me.nick.datawiser.util.nms;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;

public class NMS
{
    // Captures the minor number from the start of the Bukkit version, e.g. 20 from "1.20.4-R0.1-SNAPSHOT".
    private static final Pattern MINOR_PATTERN = Pattern.compile("^1\\.(\\d+)");

    public static String getVersionName()
    {
        return Bukkit.getBukkitVersion();
    }

    public static int getMinorVersion()
    {
        return parseMinor(Bukkit.getBukkitVersion());
    }

    static int parseMinor(String bukkitVersion)
    {
        Matcher matcher = MINOR_PATTERN.matcher(bukkitVersion);
        // The ^ anchor means only a leading "1." counts, so a string like "git-1.20" finds no
        // match and gives -1.
        if (matcher.find())
        {
            try
            {
                // \d+ can be longer than an int can hold, and parseInt rejects such a run; that
                // case also becomes -1.
                return Integer.parseInt(matcher.group(1));
            }
            catch (NumberFormatException ignored)
            {
                return -1;
            }
        }

        return -1;
    }

    public static Version getVersion()
    {
        return resolve(getMinorVersion());
    }

    /**
     * Maps a minor version to a {@link Version}. A version older than the oldest known one returns
     * null. An unparseable minor (negative) or a newer, unknown one resolves to the latest known Version.
     */
    static Version resolve(int minor)
    {
        if (minor < 0)
        {
            // The -1 from parseMinor lands here, so an unrecognised version string resolves to
            // v1_21 rather than null.
            return Version.latest();
        }

        // values()[0] is v1_7, so a minor of 6 or below yields null, and callers that call methods
        // on the result must handle that.
        if (minor < Version.values()[0].minor)
        {
            return null;
        }

        // For example, minor 20 returns v1_20, while minor 22 matches nothing and falls through to
        // latest().
        for (Version v : Version.values())
        {
            if (v.minor == minor)
            {
                return v;
            }
        }

        return Version.latest();
    }

    /**
     * Constants must stay in ascending minor order, because resolve reads values()[0] as the
     * oldest and latest() takes the last element.
     */
    public enum Version
    {
        v1_7(7),
        v1_8(8),
        v1_9(9),
        v1_10(10),
        v1_11(11),
        v1_12(12),
        v1_13(13),
        v1_14(14),
        v1_15(15),
        v1_16(16),
        v1_17(17),
        v1_18(18),
        v1_19(19),
        v1_20(20),
        v1_21(21);

        private final int minor;

        Version(final int minor)
        {
            this.minor = minor;
        }

        public boolean isHigherOrEqual(Version version)
        {
            // Compares the stored minors, not ordinals: v1_20.isHigherOrEqual(v1_16) is 20 >= 16,
            // true, and equal versions satisfy both methods.
            return minor >= version.minor;
        }

        public boolean isLowerOrEqual(Version version)
        {
            return minor <= version.minor;
        }

        static Version latest()
        {
            Version[] values = values();
            return values[values.length - 1];
        }
    }
}
