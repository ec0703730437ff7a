/*
 * Reduces an address to the prefix sent to the panel: the /24 network of an IPv4 address
 * ("203.0.113.0/24") and the /48 network of an IPv6 address ("2001:db8:85a3::/48").
 */
package me.nick.datawiser.util;

import java.net.Inet4Address;
import java.net.InetAddress;

public final class IpAnonymizer
{
    private IpAnonymizer()
    {
    }

    public static String anonymize(InetAddress address)
    {
        if (address == null)
        {
            return null;
        }

        byte[] bytes = address.getAddress();

        if (address instanceof Inet4Address)
        {
            return (bytes[0] & 0xff) + "." + (bytes[1] & 0xff) + "." + (bytes[2] & 0xff) + ".0/24";
        }

        return String.format("%x:%x:%x::/48",
            ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff),
            ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff),
            ((bytes[4] & 0xff) << 8) | (bytes[5] & 0xff));
    }
}
