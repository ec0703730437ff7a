/*
 * The plugin's own log: each line goes to the console sink and to datawiser.log in the data
 * folder. warnThrottled writes at most one warning per key in each THROTTLE_MILLIS, so a failure
 * that repeats every heartbeat does not flood the console. Lines before init or after shutdown
 * are dropped.
 */
package me.nick.datawiser.logging;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public final class DataWiserLogger {

    static final long THROTTLE_MILLIS = TimeUnit.MINUTES.toMillis(5L);

    private static final Map<String, Long> lastWarnings = new HashMap<>();

    private static ConsoleSink console;

    private static PrintWriter file;

    private DataWiserLogger() {
    }

    public static synchronized void init(File dataFolder, ConsoleSink sink) {
        console = sink;
        lastWarnings.clear();
        try {
            if (!dataFolder.isDirectory() && !dataFolder.mkdirs()) {
                throw new IOException("Could not create " + dataFolder);
            }
            file = new PrintWriter(new FileWriter(new File(dataFolder, "datawiser.log"), true), true);
        } catch (IOException failed) {
            sink.log(Level.WARNING, "Could not open the log file: " + failed);
        }
    }

    public static void info(String message) {
        write(Level.INFO, message);
    }

    public static synchronized void warnThrottled(String key, String message) {
        long now = System.currentTimeMillis();
        Long last = lastWarnings.get(key);
        if (last != null && now - last < THROTTLE_MILLIS) {
            return;
        }
        lastWarnings.put(key, now);
        write(Level.WARNING, message);
    }

    private static synchronized void write(Level level, String message) {
        if (console != null) {
            console.log(level, message);
        }
        if (file != null) {
            file.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " [" + level + "] " + message);
        }
    }

    public static synchronized void shutdown() {
        if (file != null) {
            file.close();
        }
        file = null;
        console = null;
    }
}
