package me.nick.datawiser.util;

/**
 * Cleans a client-supplied handshake hostname: rejects values containing a NUL character,
 * trims whitespace and drops a trailing {@code :port}. Returns null when nothing is left.
 */
public final class HandshakeHostname
{
    private HandshakeHostname()
    {
    }

    public static String sanitize(String raw)
    {
        if (raw == null)
        {
            return null;
        }

        if (raw.indexOf('\u0000') >= 0)
        {
            return null;
        }

        String host = stripPort(raw.trim());
        return host.isEmpty() ? null : host;
    }

    // Drops a trailing {@code :port}. Only a wholly-decimal segment after the last colon counts as
    // the port; a bracketed IPv6 host ends in {@code ]}, so its colons are never read as a port.
    private static String stripPort(String host)
    {
        int colon = host.lastIndexOf(':');
        if (colon <= 0 || colon < host.lastIndexOf(']'))
        {
            return host;
        }

        return isPort(host.substring(colon + 1)) ? host.substring(0, colon) : host;
    }

    private static boolean isPort(String candidate)
    {
        if (candidate.isEmpty() || candidate.length() > 5)
        {
            return false;
        }

        for (int index = 0; index < candidate.length(); index++)
        {
            if (candidate.charAt(index) < '0' || candidate.charAt(index) > '9')
            {
                return false;
            }
        }

        return true;
    }
}
