/*
 * Decides whether proxy forwarding is on by reading three YAML files under the given server root,
 * each checked for its own boolean key. It returns true once any one of them is set. Missing,
 * unreadable or malformed files and absent keys all count as off.
 */
package me.nick.datawiser.util;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * True when the server config files enable BungeeCord or Velocity proxy forwarding.
 */
public final class ProxyForwarding
{
    private ProxyForwarding()
    {
    }

    public static boolean isEnabled(File serverRoot)
    {
        // The || chain short-circuits, so once spigot.yml enables forwarding the Paper files are
        // never opened.
        return flag(serverRoot, "spigot.yml", "settings.bungeecord")
            || flag(serverRoot, "config" + File.separator + "paper-global.yml", "proxies.velocity.enabled")
            || flag(serverRoot, "paper.yml", "settings.velocity-support.enabled");
    }

    private static boolean flag(File serverRoot, String fileName, String path)
    {
        File file = new File(serverRoot, fileName);
        // A missing path, or a directory with that name, counts as off without any parse attempt.
        if (!file.isFile())
        {
            return false;
        }

        YamlConfiguration configuration = new YamlConfiguration();
        try
        {
            // An unreadable or malformed file counts as the flag being off.
            configuration.load(file);
        }
        catch (IOException | InvalidConfigurationException | RuntimeException unreadable)
        {
            return false;
        }

        // An absent key, or a value that is not a boolean, yields the false default.
        return configuration.getBoolean(path, false);
    }
}
