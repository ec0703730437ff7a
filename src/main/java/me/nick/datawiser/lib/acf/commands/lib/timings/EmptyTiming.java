/*
 * MCTiming that records nothing: starting returns the same instance and stopping does nothing, so
 * callers can time code without branching.
 */
package me.nick.datawiser.lib.acf.commands.lib.timings;

/**
 * A timing that records nothing
 */
 // Private API
class EmptyTiming extends MCTiming {

    @Override
    @SuppressWarnings("deprecation")
    public final MCTiming startTiming() {
        return this;
    }

    @Override
    public final void stopTiming() {
        // do nothing
    }
}
