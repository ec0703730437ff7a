/*
 * Tells whether a class can be loaded, without initializing it, so optional integrations are only
 * touched when present.
 */
package me.nick.datawiser.util;

public final class Classes
{
    private Classes()
    {
    }

    public static boolean isAvailable(String className)
    {
        try
        {
            Class.forName(className, false, Classes.class.getClassLoader());
            return true;
        }
        catch (Throwable absent)
        {
            return false;
        }
    }
}
