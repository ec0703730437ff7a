/*
 * Translates colour codes in a chat string. On 1.16 and later, and only when ChatColor.of was
 * found, each #RRGGBB is first replaced by the string form of what ChatColor.of returns. '&' codes
 * are then translated on every path. The reflective method handle is resolved once at class load
 * and shared by all calls.
 */
package me.nick.datawiser.util;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.nick.datawiser.DataWiser;
import me.nick.datawiser.util.nms.NMS;

import net.md_5.bungee.api.ChatColor;

public class CC
{
    /**
     * Matches '#' plus exactly six hex digits, so "#1234567" matches its first seven characters
     * and leaves the final digit as text.
     */
    private static final Pattern HEX_PATTERN = Pattern.compile("#[a-fA-F0-9]{6}");
    /**
     * Resolved once during class initialization, so a null here turns hex handling off for every
     * later call.
     */
    private static final Method HEX_OF_METHOD = resolveHexMethod();

    /**
     * Resolves {@code ChatColor.of} reflectively, so the class loads even where the method is
     * absent. Returns null in that case, and {@code #RRGGBB} is then left as plain text.
     */
    private static Method resolveHexMethod()
    {
        try
        {
            return ChatColor.class.getDeclaredMethod("of", String.class);
        }
        catch (Throwable ignored)
        {
            return null;
        }
    }

    public static String translate(String in)
    {
        if (HEX_OF_METHOD != null && DataWiser.getInstance().getVersion().isHigherOrEqual(NMS.Version.v1_16))
        {
            Matcher match = HEX_PATTERN.matcher(in);
            // appendReplacement and appendTail accept a StringBuffer on every Java version; the
            // StringBuilder overloads exist only from Java 9.
            StringBuffer out = new StringBuffer();

            while (match.find())
            {
                String replacement = match.group();

                try
                {
                    replacement = String.valueOf(HEX_OF_METHOD.invoke(null, match.group()));
                }
                catch (Throwable ignored)
                {
                    // Keep the literal #RRGGBB on a failed lookup rather than throwing mid-message.
                }

                // quoteReplacement escapes '$' and '\' in the colour string, so appendReplacement
                // copies it literally instead of reading group references.
                match.appendReplacement(out, Matcher.quoteReplacement(replacement));
            }

            match.appendTail(out);
            in = out.toString();
        }

        return ChatColor.translateAlternateColorCodes('&', in);
    }
}
