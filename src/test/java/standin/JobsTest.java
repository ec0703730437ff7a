/*
 * Runs each of the plugin's jobs on a StandIn server with a loopback panel and checks what an
 * owner would see: log lines, console replies, the config file and the request bodies the panel
 * accepts. Console lines go through run, which waits for the main thread to handle them. Work done
 * on other threads is polled with await or taken with nextRequest, and both give up after ten
 * seconds. A stored StandIn.KEY makes the plugin register at start, while an empty key leaves it
 * not set up.
 */
package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.StandIn.await;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import me.nick.datawiser.DataWiser;
import me.nick.datawiser.listener.ConnectionListener;
import me.nick.datawiser.logging.DataWiserLogger;
import me.nick.datawiser.task.ServerHeartbeatTask;
import me.nick.datawiser.util.CC;

import org.bukkit.event.player.PlayerLoginEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The plugin's jobs, run on the stand-in server as a server owner runs them.
 */
class JobsTest {

    /**
     * A Bukkit version whose minor, 20, resolves to v1_20.
     */
    private static final String VERSION = "1.20.4-R0.1-SNAPSHOT";

    /**
     * The three lines the help subcommand sends, in order; tests compare whole slices of a
     * sender's messages against this list.
     */
    private static final List<String> HELP = Arrays.asList("DataWiser:",
            " /dw setup [secret-key] (Sets the secret-key)", " /dw reload (Reloads configuration files)");

    @TempDir
    File folder;

    @Test
    void startOpensTheLogAndLogsTheSetupState() throws Exception {
        try (StandIn standIn = new StandIn(folder, VERSION, "")) {
            assertTrue(DataWiser.getInstance().isEnabled());
            assertTrue(new File(standIn.dataFolder, "datawiser.log").isFile());
            List<String> log = standIn.log;
            int notSetup = log.indexOf("INFO This server is not setup yet!");
            assertTrue(log.contains("INFO Fake player detection: Generic"));
            // The not-setup line sits inside a dashed frame: the record before it and the second
            // record after it hold dashes. If the line were missing, indexOf would give -1 and
            // get(-2) would throw, which also fails the test.
            assertTrue(log.get(notSetup - 1).contains("-----") && log.get(notSetup + 2).contains("-----"));
        }
    }

    @Test
    void anOlderServerDisablesThePlugin() throws Exception {
        // Minor 6 resolves to no Version, so enabling logs this severe line and disables the
        // plugin, yet the log file still exists.
        try (StandIn standIn = new StandIn(folder, "1.6.4-R0.1-SNAPSHOT", "")) {
            assertTrue(standIn.log.contains("SEVERE Unsupported server version (1.6.4-R0.1-SNAPSHOT). DataWiser requires Minecraft 1.7.10 or newer."));
            assertFalse(DataWiser.getInstance().isEnabled());
            assertTrue(new File(standIn.dataFolder, "datawiser.log").isFile());
        }
    }

    @Test
    void startRegistersWithTheStoredKey() throws Exception {
        try (StandIn standIn = new StandIn(folder, VERSION, StandIn.KEY)) {
            assertTrue(standIn.nextRequest("server/register/").contains("\"platform\":\"Bukkit\",\"pluginVersion\":\"1.0.0\""));
            // The confirmation is logged once the panel answers, which happens off the test
            // thread, so the test polls for it.
            await(() -> standIn.log.contains("INFO Connected to the panel; this server is set up."));
            assertTrue(DataWiser.getInstance().isSetup());
        }
    }

    @Test
    void setupStoresOnlyAKeyThePanelAccepts() throws Exception {
        try (StandIn standIn = new StandIn(folder, VERSION, "")) {
            File config = new File(standIn.dataFolder, "config.yml");
            standIn.run("dw setup WRONG");
            // The wrong key yields two console lines, the connecting notice and the refusal, and
            // the refusal arrives asynchronously.
            await(() -> standIn.consoleMessages().size() == 2);
            assertEquals("DataWiser: Connecting to panel...", standIn.consoleMessages().get(0));
            assertTrue(standIn.consoleMessages().get(1).contains("refused that secret key"));
            assertFalse(DataWiser.getInstance().isSetup());

            standIn.run("dw setup K");
            // The second attempt adds two more lines, and the success line is the fourth overall,
            // at index 3.
            await(() -> standIn.consoleMessages().size() == 4);
            assertEquals("DataWiser: Setup complete! This server now reports to the panel.", standIn.consoleMessages().get(3));
            // The refused attempt was not an accepted request, so the registration returned here
            // is the one made for K.
            assertTrue(standIn.nextRequest("server/register/").contains("\"serverVersion\":\"StandIn stand-in (MC: 1.20.4)\""));
            assertTrue(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8).contains("secret-key: K"));
            assertTrue(DataWiser.getInstance().isSetup());
        }
    }

    @Test
    void reloadReportsItsTimeAndStatus() throws Exception {
        try (StandIn standIn = new StandIn(folder, VERSION, StandIn.KEY)) {
            standIn.run("dw reload");
            await(() -> standIn.consoleMessages().size() == 2);
            // The first line carries the elapsed milliseconds, so only its shape is matched.
            assertTrue(standIn.consoleMessages().get(0).matches("DataWiser: Reloaded in \\d+ms"));
            assertEquals("DataWiser: Connected to the panel; this server is set up.", standIn.consoleMessages().get(1));
        }
    }

    @Test
    void helpNeedsThePermission() throws Exception {
        try (StandIn standIn = new StandIn(folder, VERSION, "")) {
            // The console passes the permission check, so dw and datawiser help both give HELP,
            // while dw setup with no key gives the usage line.
            standIn.run("dw");
            standIn.run("datawiser help");
            standIn.run("dw setup");
            assertEquals(HELP, standIn.consoleMessages().subList(0, 3));
            assertEquals(HELP, standIn.consoleMessages().subList(3, 6));
            // Built from the label dw, the first name of the setup subcommand and the @Name of its
            // key parameter.
            assertEquals("Usage: /dw setup <secret-key>", standIn.consoleMessages().get(6));

            standIn.run("join Alex 203.0.113.7");
            standIn.run("as Alex dw help");
            assertEquals(Arrays.asList("I'm sorry, but you do not have permission to perform this command."), standIn.server.player("Alex").messages);
            standIn.run("op Alex");
            standIn.run("as Alex dw help");
            // Index 0 still holds Alex's earlier denial, so HELP follows at indexes 1 to 3.
            assertEquals(HELP, standIn.server.player("Alex").messages.subList(1, 4));
        }
    }

    @Test
    void joinsAndQuitsReachThePanelButNotFakePlayers() throws Exception {
        try (StandIn standIn = new StandIn(folder, VERSION, StandIn.KEY)) {
            standIn.nextRequest("server/register/");
            await(() -> DataWiser.getInstance().isSetup());
            // This hostname carries a port, which the join body below shows dropped; Bot is given
            // no address or hostname.
            standIn.run("join Alex 203.0.113.7 play.example.com:25565");
            standIn.run("join Bot");
            standIn.run("join Sam 198.51.100.20 mc.example.org");
            standIn.run("quit Alex");
            standIn.run("quit Bot");

            String alex = "\"uuid\":\"" + standIn.server.player("Alex").getUniqueId() + "\",\"name\":\"Alex\"";
            // Alex's full join body: the address cut to its /24 prefix, the hostname without its
            // port, and Java as the type.
            assertEquals("{" + alex + ",\"ipPrefix\":\"203.0.113.0/24\",\"type\":\"Java\",\"domain\":\"play.example.com\",\"protocolVersion\":765}",
                    standIn.nextRequest("server/player/join"));
            assertTrue(standIn.nextRequest("server/player/join").contains("\"name\":\"Sam\""));
            assertTrue(standIn.nextRequest("server/player/quit").startsWith("{" + alex + ",\"joinedAt\":"));
            // Only three requests were queued, so once they are taken nothing remains, not even
            // after stop: Bot's join and quit produced no request.
            standIn.stop();
            assertTrue(standIn.panel.received.isEmpty());
        }
    }

    @Test
    void heartbeatCarriesRealPlayersPerformanceAndSessions() throws Exception {
        try (StandIn standIn = new StandIn(folder, VERSION, StandIn.KEY)) {
            standIn.nextRequest("server/register/");
            await(() -> DataWiser.getInstance().isSetup());
            standIn.run("join Alex 203.0.113.7");
            standIn.run("join Bot");
            standIn.nextRequest("server/player/join");
            // The main-thread snapshot samples tick times on its fifth run, five seconds in.
            await(() -> DataWiser.getInstance().getMainThreadSnapshot().mspt().getAverage() != null
                    && Integer.valueOf(1).equals(DataWiser.getInstance().getMainThreadSnapshot().online()));

            // The task is run directly on the test thread rather than waiting for its schedule.
            new ServerHeartbeatTask().run();
            String body = standIn.nextRequest("server/heartbeat");
            // Bot is left out of both online and sessions. The mspt patterns allow E and a minus
            // sign because a small double prints in scientific form, for example 1.0E-4.
            assertTrue(body.matches("\\{\"online\":1,\"tps\":[\\d.]+,\"msptAvg\":[\\d.E-]+,\"msptP95\":[\\d.E-]+,\"msptMax\":[\\d.E-]+,"
                    + "\"sessions\":\\[\\{\"uuid\":\"[-0-9a-f]+\",\"name\":\"Alex\",\"joinedAt\":\\d+}],\"tickMetrics\":true}"), body);
        }
    }

    @Test
    void stopClosesTheHeartbeatAndTheLog() throws Exception {
        try (StandIn standIn = new StandIn(folder, VERSION, "")) {
            File log = new File(standIn.dataFolder, "datawiser.log");
            // The heartbeat thread is running after start even though no key is set.
            assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread.getName().equals("DataWiser-Heartbeat")));
            standIn.stop();
            long length = log.length();
            DataWiserLogger.info("after stop");
            // After stop the logger no longer writes to the file, so its length stays the same.
            assertEquals(length, log.length());
            assertFalse(DataWiser.getInstance().isEnabled());
            // The thread may take a moment to end after stop, so the test polls until it is gone.
            await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.getName().equals("DataWiser-Heartbeat")));
        }
    }

    @Test
    void hexColoursOnlyFrom116() throws Exception {
        try (StandIn standIn = new StandIn(folder, VERSION, "")) {
            // On 1.20 a hex code becomes the §x form, with a § before each digit, and the & code
            // becomes a § code.
            assertEquals("§x§f§f§0§0§0§0red §ablue", CC.translate("#ff0000red &ablue"));
        }
        // A separate folder is needed because StandIn asserts that mkdirs creates the data folder,
        // and that folder already exists under the first one.
        try (StandIn standIn = new StandIn(new File(folder, "old"), "1.12.2-R0.1-SNAPSHOT", "")) {
            // On 1.12 the hex code stays as plain text, while & codes are still translated.
            assertEquals("#ff0000red §ablue", CC.translate("#ff0000red &ablue"));
        }
    }

    @Test
    void loginsThatNeverJoinAreSweptOnceOld() throws Exception {
        try (StandIn standIn = new StandIn(folder, VERSION, StandIn.KEY)) {
            await(() -> DataWiser.getInstance().isSetup());
            // A listener of its own is built and its onLogin is called directly, without going
            // through the server.
            ConnectionListener listener = new ConnectionListener(DataWiser.getInstance());
            Field pendingField = ConnectionListener.class.getDeclaredField("pendingHostnames");
            pendingField.setAccessible(true);
            Map<?, ?> pending = (Map<?, ?>) pendingField.get(listener);
            for (int i = 0; i < 64; i++) {
                login(listener, "Player" + i);
            }

            // One entry 29 s old stays; the other 63, 31 s old, are swept by the next login.
            long now = System.currentTimeMillis();
            int index = 0;
            for (Object entry : pending.values()) {
                Field recordedAt = entry.getClass().getDeclaredField("recordedAt");
                recordedAt.setAccessible(true);
                recordedAt.setLong(entry, now - (index++ == 0 ? 29_000L : 31_000L));
            }
            login(listener, "Latecomer");
            assertEquals(2, pending.size());
        }
    }

    private static void login(ConnectionListener listener, String name) {
        StandInPlayer player = new StandInPlayer(name, new InetSocketAddress("203.0.113.7", 50000), new HashSet<>());
        listener.onLogin(new PlayerLoginEvent(player, "play.example.com", PlayerLoginEvent.Result.ALLOWED));
    }
}
