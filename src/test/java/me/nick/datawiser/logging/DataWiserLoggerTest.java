/*
 * Checks that DataWiserLogger writes one warning per key to both the console sink and
 * datawiser.log, and writes nothing after shutdown.
 */
package me.nick.datawiser.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataWiserLoggerTest {

    @TempDir
    File dataFolder;

    @Test
    void warnsOncePerKeyToConsoleAndFile() throws Exception {
        // The logger's state is static, so whatever an earlier init left open is closed first.
        DataWiserLogger.shutdown();
        List<String> console = new ArrayList<>();
        DataWiserLogger.init(dataFolder, (level, message) -> console.add(level + " " + message));

        DataWiserLogger.warnThrottled("panel", "panel down");
        // Same key within the throttle period, so this warning is dropped.
        DataWiserLogger.warnThrottled("panel", "panel still down");
        DataWiserLogger.warnThrottled("tps", "no tps");
        DataWiserLogger.shutdown();
        // shutdown has cleared both the console and the file, so this line reaches neither.
        DataWiserLogger.warnThrottled("other", "after shutdown");

        assertEquals(2, console.size());
        assertEquals("WARNING panel down", console.get(0));
        List<String> file = Files.readAllLines(new File(dataFolder, "datawiser.log").toPath());
        // Only "panel down" and "no tps" reach the file.
        assertEquals(2, file.size());
        assertTrue(file.get(1).endsWith("[WARNING] no tps"));
    }
}
