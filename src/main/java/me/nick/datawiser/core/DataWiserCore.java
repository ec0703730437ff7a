/*
 * Talks to the panel for the plugin. It keeps config.yml in the data folder (panel-url and
 * secret-key, written from the bundled defaults on first start) and sends JSON over HTTP on its own
 * thread, so no caller waits on the network. A register with a key the panel accepts sets the
 * server up; setupServer stores the key only then. Every future completes with a result, also when
 * the panel cannot be reached. Joins, quits and heartbeats are sent only while set up.
 */
package me.nick.datawiser.core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import com.google.gson.Gson;

import lombok.Getter;

import me.nick.datawiser.logging.DataWiserLogger;

import org.yaml.snakeyaml.Yaml;

/**
 * Turns plugin events into panel requests and keeps the register outcome in setup, which send
 * checks before it queues any report.
 */
public class DataWiserCore {

    /**
     * Used as both the connect and the read timeout. A request that gets no answer ends as
     * UNREACHABLE instead of holding the panel thread.
     */
    private static final int TIMEOUT_MILLIS = 10_000;

    private final File settingsFile;
    private final String registerPath;
    private final PlatformInfo platform;
    private final Gson gson = new Gson();
    /**
     * One daemon thread runs every request and every reload in the order they were submitted.
     * Requests therefore never overlap, and the thread does not keep the JVM alive.
     */
    private final ExecutorService http = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "DataWiser-Panel");
        thread.setDaemon(true);
        return thread;
    });

    @Getter
    private final SessionTracker sessions = new SessionTracker(this);

    /**
     * These are written on one thread and read on others, such as send on the caller's thread,
     * hence volatile.
     */
    private volatile String panelUrl;
    private volatile String secretKey;
    private volatile boolean setup;

    public DataWiserCore(File dataFolder, String registerPath, PlatformInfo platform) {
        this.settingsFile = new File(dataFolder, "config.yml");
        this.registerPath = registerPath;
        this.platform = platform;
        loadSettings();
    }

    public boolean hasSecretKey() {
        return secretKey != null;
    }

    public boolean isSetup() {
        return setup;
    }

    public boolean sendsTickMetrics() {
        return platform.isTickMetrics();
    }

    /**
     * Registers with the stored key.
     */
    public CompletableFuture<DataWiserSetupResult> register() {
        return register(secretKey);
    }

    /**
     * Registers with the given key and stores it when the panel accepts it.
     */
    public CompletableFuture<DataWiserSetupResult> setupServer(String key) {
        // register has already set setup by the time this runs. The key is written only when it is
        // ACCEPTED, so a refused key never replaces the stored one.
        return register(key).thenApply(result -> {
            if (result == DataWiserSetupResult.ACCEPTED) {
                storeSecretKey(key);
            }
            return result;
        });
    }

    /**
     * Reads the settings again and registers when a key is stored; completes with null when none is.
     */
    public CompletableFuture<DataWiserSetupResult> reload() {
        // Loading on the panel thread places it behind any queued request, and those requests
        // still use the old URL. hasSecretKey is checked only after the load has finished.
        return CompletableFuture.runAsync(this::loadSettings, http)
                .thenCompose(loaded -> hasSecretKey() ? register() : CompletableFuture.completedFuture(null));
    }

    public void heartbeat(String path, Object body) {
        send(path, body);
    }

    public void shutdown() {
        http.shutdown();
        try {
            // Gives queued requests up to five seconds to go out. Anything still queued after that
            // is not waited for.
            http.awaitTermination(5L, TimeUnit.SECONDS);
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    void send(String path, Object body) {
        // Before setup the request is not queued or kept for later; it is simply not sent.
        if (!setup) {
            return;
        }
        post(path, secretKey, body).thenAccept(result -> {
            if (result != DataWiserSetupResult.ACCEPTED) {
                // The throttle key includes the path, so each path warns at most once per throttle
                // period on its own.
                DataWiserLogger.warnThrottled("panel-" + path, "Could not send " + path + " to the panel: " + result);
            }
        });
    }

    private CompletableFuture<DataWiserSetupResult> register(String key) {
        // Only a definite answer changes setup. UNREACHABLE and FAILED leave it as it was, so a
        // server that is set up keeps sending through a panel outage. A refused key turns sending
        // off.
        return post(registerPath, key, platform).thenApply(result -> {
            if (result == DataWiserSetupResult.ACCEPTED) {
                setup = true;
            } else if (result == DataWiserSetupResult.INVALID_KEY) {
                setup = false;
            }
            return result;
        });
    }

    private CompletableFuture<DataWiserSetupResult> post(String path, String key, Object body) {
        // The JSON is built on the caller's thread, so the body is sent as it was at call time.
        String json = gson.toJson(body);
        return CompletableFuture.supplyAsync(() -> {
            try {
                // panelUrl is read when the request runs, not when it was queued. It always ends
                // in '/', so a path such as "server/player/join" can be appended directly.
                HttpURLConnection connection = (HttpURLConnection) new URL(panelUrl + path).openConnection();
                connection.setConnectTimeout(TIMEOUT_MILLIS);
                connection.setReadTimeout(TIMEOUT_MILLIS);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Authorization", "Bearer " + key);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
                int status = connection.getResponseCode();
                connection.disconnect();
                // Integer division maps any 2xx status to ACCEPTED: 204 / 100 is 2. A 302 gives 3
                // and falls through.
                if (status / 100 == 2) {
                    return DataWiserSetupResult.ACCEPTED;
                }
                // Only 401 and 403 count as a refused key. Any other status, such as 500, is
                // FAILED.
                return status == 401 || status == 403 ? DataWiserSetupResult.INVALID_KEY : DataWiserSetupResult.FAILED;
            } catch (IOException unreachable) {
                return DataWiserSetupResult.UNREACHABLE;
            }
        }, http);
    }

    /**
     * Synchronized with storeSecretKey, so a load and a key write never touch the file at the same
     * time.
     */
    private synchronized void loadSettings() {
        try {
            // On first start the bundled config.yml is copied in, after creating the data folder
            // if needed. It is then read like any other file.
            if (!settingsFile.isFile()) {
                try (InputStream defaults = DataWiserCore.class.getClassLoader().getResourceAsStream("config.yml")) {
                    Files.createDirectories(settingsFile.getParentFile().toPath());
                    Files.copy(defaults, settingsFile.toPath());
                }
            }
            Map<?, ?> settings;
            try (InputStream in = Files.newInputStream(settingsFile.toPath())) {
                settings = new Yaml().load(in);
            }
            String url = String.valueOf(settings.get("panel-url"));
            // Adds a trailing slash when it is missing, so a URL ending in "/api" becomes "/api/".
            panelUrl = url.endsWith("/") ? url : url + "/";
            Object key = settings.get("secret-key");
            // A missing, empty or whitespace-only key becomes null, which hasSecretKey reports as
            // no key. Any other key is trimmed.
            secretKey = key == null || key.toString().trim().isEmpty() ? null : key.toString().trim();
        } catch (IOException | RuntimeException unreadable) {
            DataWiserLogger.warnThrottled("settings", "Could not read " + settingsFile + ": " + unreadable);
        }
    }

    private synchronized void storeSecretKey(String key) {
        try {
            // The file is edited line by line, so the other settings and any comments in it are
            // kept.
            List<String> lines = new ArrayList<>(Files.readAllLines(settingsFile.toPath(), StandardCharsets.UTF_8));
            // Dumping through YAML quotes or escapes the key as a scalar, so it reads back
            // unchanged.
            String line = "secret-key: " + new Yaml().dump(key).trim();
            int index = 0;
            // Only a line that starts exactly with "secret-key:" matches, so an indented or
            // commented-out line does not. The first match is replaced; if there is none, the line
            // is appended.
            while (index < lines.size() && !lines.get(index).startsWith("secret-key:")) {
                index++;
            }
            if (index < lines.size()) {
                lines.set(index, line);
            } else {
                lines.add(line);
            }
            Files.write(settingsFile.toPath(), lines, StandardCharsets.UTF_8);
            // The in-memory key changes only after the file has been written.
            secretKey = key;
        } catch (IOException failed) {
            DataWiserLogger.warnThrottled("settings", "Could not store the secret key in " + settingsFile + ": " + failed);
        }
    }
}
