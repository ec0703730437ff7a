/*
 * Stand-in for ACF's MCTiming: a timing that is started and stopped around a piece of work.
 */
package me.nick.datawiser.lib.acf.commands.lib.timings;

public abstract class MCTiming {

    public abstract MCTiming startTiming();

    public abstract void stopTiming();
}
