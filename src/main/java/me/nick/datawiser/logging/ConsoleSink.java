/*
 * Where DataWiserLogger writes its console lines: of(logger) hands them to the plugin's logger.
 */
package me.nick.datawiser.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public interface ConsoleSink {

    void log(Level level, String message);

    static ConsoleSink of(Logger logger) {
        return logger::log;
    }
}
