package standin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * The plugin enabled on the stand-in server in a folder of its own, pointed at a panel stand-in on
 * loopback that takes the key K.
 */
final class StandIn implements AutoCloseable {

    static final String KEY = "K";

    final File dataFolder;
    final StandInPanel panel = new StandInPanel(0, KEY);
    final StandInServer server;
    final List<String> log = new CopyOnWriteArrayList<>();
    private final Thread main;
    private final Handler capture = new Handler() {
        @Override
        public void publish(LogRecord record) {
            log.add(record.getLevel() + " " + record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    StandIn(File folder, String bukkitVersion, String storedKey) throws Exception {
        dataFolder = new File(folder, "plugins/DataWiser");
        assertTrue(dataFolder.mkdirs());
        Files.write(new File(dataFolder, "config.yml").toPath(), Arrays.asList(
                "panel-url: \"http://127.0.0.1:" + panel.port() + "/\"", "secret-key: \"" + storedKey + "\""));
        Logger.getLogger("DataWiser").addHandler(capture);
        server = new StandInServer(folder, bukkitVersion);
        main = new Thread(server::run, "Server thread");
        main.start();
        run("");
    }

    /**
     * Runs a console line on the main thread, which has enabled the plugin before it takes any.
     */
    void run(String line) throws Exception {
        server.console(line).get(10, TimeUnit.SECONDS);
    }

    List<String> consoleMessages() {
        return server.consoleSender.messages;
    }

    /**
     * The body of the next accepted request, which must be on the given route.
     */
    String nextRequest(String route) throws InterruptedException {
        String request = panel.received.poll(10, TimeUnit.SECONDS);
        assertTrue(request != null && request.startsWith(route + " "), "expected " + route + ", got " + request);
        return request.substring(route.length() + 1);
    }

    void stop() throws Exception {
        run("stop");
        main.join(10_000L);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20L);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Override
    public void close() throws Exception {
        if (main.isAlive()) {
            stop();
        }
        panel.stop();
        Logger.getLogger("DataWiser").removeHandler(capture);
    }
}
