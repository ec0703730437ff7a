/*
 * Counts online players that the given hook manager does not flag as fake, for example 3 online
 * with 1 fake gives 2. Any failure is caught and returned as null rather than thrown, so callers
 * can skip the value.
 */
package me.nick.datawiser.util;

import java.util.Arrays;
import java.util.Collection;

import me.nick.datawiser.hook.fakeplayer.FakePlayerHookManager;
import me.nick.datawiser.logging.DataWiserLogger;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class OnlinePlayers
{
    private OnlinePlayers()
    {
    }

    /**
     * Counts the online players that are not flagged as fake.
     *
     * <p>{@link Bukkit#getOnlinePlayers()} is called reflectively and its result may be either a
     * {@code Collection} or an array, so both are handled at runtime.
     *
     * @return the count, or {@code null} when it could not be read this time.
     */
    public static Integer count(FakePlayerHookManager fakePlayers)
    {
        try
        {
            Object players = Bukkit.class.getMethod("getOnlinePlayers").invoke(null);
            // A result that is neither a Collection nor an Object[] fails the array cast and lands
            // in the catch, giving null.
            Iterable<?> list = players instanceof Collection ? (Collection<?>) players : Arrays.asList((Object[]) players);

            int real = 0;

            for (Object player : list)
            {
                // A non-Player element or an exception from isFake aborts the whole count to null,
                // rather than skipping that entry.
                if (!fakePlayers.isFake((Player) player))
                {
                    real++;
                }
            }

            return real;
        }
        catch (Throwable failure)
        {
            DataWiserLogger.warnThrottled("online-players", "Could not read the online players: " + failure);
            return null;
        }
    }
}
