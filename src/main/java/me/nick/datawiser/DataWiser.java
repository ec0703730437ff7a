/*
 * Bukkit plugin entry point that wires the monitoring pieces together when the server enables it.
 * onEnable sets the static instance, checks the server version and disables itself if none is
 * found, builds the core, finds fake-player hooks, registers the listener and commands, and starts
 * panel registration when a secret key is stored. It then schedules a once-a-second main-thread
 * snapshot, picks a performance provider that shares a tick reader with that snapshot, and starts
 * a 30-second wall-clock heartbeat. onDisable stops the heartbeat, shuts down the core and closes
 * the logger, and tolerates fields left unset by an early exit.
 */
package me.nick.datawiser;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import lombok.AccessLevel;
import lombok.Getter;

import me.nick.datawiser.command.DataWiserCommand;
import me.nick.datawiser.core.DataWiserCore;
import me.nick.datawiser.core.DataWiserSetupResult;
import me.nick.datawiser.core.PlatformInfo;
import me.nick.datawiser.core.SetupMessages;
import me.nick.datawiser.hook.fakeplayer.FakePlayerHookManager;
import me.nick.datawiser.lib.acf.commands.PaperCommandManager;
import me.nick.datawiser.listener.ConnectionListener;
import me.nick.datawiser.logging.ConsoleSink;
import me.nick.datawiser.logging.DataWiserLogger;
import me.nick.datawiser.metrics.MainThreadSnapshot;
import me.nick.datawiser.metrics.PerformanceProviderManager;
import me.nick.datawiser.metrics.ServerTickReader;
import me.nick.datawiser.metrics.TpsSampler;
import me.nick.datawiser.task.ServerHeartbeatTask;
import me.nick.datawiser.util.OnlinePlayers;
import me.nick.datawiser.util.WallClockTimer;
import me.nick.datawiser.util.nms.NMS;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

@Getter
public class DataWiser extends JavaPlugin {

    /**
     * Relative path handed to the core as its register endpoint.
     */
    private static final String REGISTER_PATH = "server/register/";

    /**
     * Set first in onEnable, because later steps such as detectHooks and the command handlers
     * reach the plugin through getInstance.
     */
    @Getter
    private static volatile DataWiser instance;

    /**
     * Stays null when the version check fails, which is why onDisable and isSetup test it for
     * null.
     */
    private volatile DataWiserCore core;

    private NMS.Version version;

    private volatile PerformanceProviderManager performanceProviderManager;

    /**
     * No getter is generated; only onDisable reads this field, to stop the timer.
     */
    @Getter(AccessLevel.NONE)
    private volatile WallClockTimer heartbeatTimer;

    private final FakePlayerHookManager fakePlayerHookManager = new FakePlayerHookManager();

    /**
     * The supplier gives the hook manager to OnlinePlayers.count, so the snapshot's count goes
     * through the fake-player checks.
     */
    private final MainThreadSnapshot mainThreadSnapshot =
            new MainThreadSnapshot(() -> OnlinePlayers.count(fakePlayerHookManager));

    /**
     * Becomes true only after runTaskTimer returns without throwing.
     */
    private volatile boolean mainThreadSnapshotScheduled;

    @Override
    public void onEnable() {
        instance = this;

        version = NMS.getVersion();

        // The logger is set up before the version check, so DataWiserLogger.shutdown in onDisable
        // has something to close even after an early disable.
        DataWiserLogger.init(getDataFolder(), ConsoleSink.of(getLogger()));

        // NMS.getVersion returns null when the running server cannot be matched; the plugin then
        // cancels its tasks and disables itself.
        if (version == null) {
            getLogger().log(Level.SEVERE, "Unsupported server version (" + NMS.getVersionName() + "). DataWiser requires Minecraft 1.7.10 or newer.");
            getServer().getScheduler().cancelTasks(this);
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        core = new DataWiserCore(getDataFolder(), REGISTER_PATH, new PlatformInfo(
                "Bukkit",
                getDescription().getVersion(),
                getServer().getName() + " " + getServer().getVersion(),
                true));

        fakePlayerHookManager.detectHooks();

        getServer().getPluginManager().registerEvents(new ConnectionListener(this), this);

        PaperCommandManager commandManager = new PaperCommandManager(this);
        commandManager.addSupportedLanguage(Locale.ENGLISH);
        commandManager.getLocales().addMessageBundle("en", Locale.ENGLISH);
        commandManager.getLocales().setDefaultLocale(Locale.ENGLISH);
        commandManager.registerCommand(new DataWiserCommand());

        getLogger().log(Level.INFO, "--------------------------------------------------");
        // register runs asynchronously, so its result line may be logged after the closing dashes.
        if (core.hasSecretKey()) {
            core.register().thenAccept(this::logSetupResult);
        } else {
            getLogger().log(Level.INFO, "This server is not setup yet!");
            getLogger().log(Level.INFO, "Copy the setup command from the Integrations tab in the panel.");
        }
        getLogger().log(Level.INFO, "--------------------------------------------------");

        try {
            // Starts after 1 tick and repeats every 20 ticks, which is about once a second at 20
            // TPS.
            Bukkit.getScheduler().runTaskTimer(this, mainThreadSnapshot, 1L, MainThreadSnapshot.PERIOD_TICKS);
            mainThreadSnapshotScheduled = true;
        } catch (UnsupportedOperationException noGlobalScheduler) {
            DataWiserLogger.info("No global scheduler; the heartbeat reads the online count directly.");
        }

        performanceProviderManager = new PerformanceProviderManager();
        // The factory detects one tick reader and gives it to both the snapshot and the sampler;
        // the sampler's per-tick timer (delay 1, period 1) is added only when it asks for one.
        performanceProviderManager.detect(() -> {
            ServerTickReader reader = ServerTickReader.detect();
            mainThreadSnapshot.readTicksFrom(reader);
            TpsSampler sampler = new TpsSampler(mainThreadSnapshot, reader);
            if (sampler.needsTickTask()) {
                Bukkit.getScheduler().runTaskTimer(this, sampler, 1L, 1L);
            }
            return sampler;
        });

        // Runs on wall-clock time rather than server ticks: first run 30 seconds after enable,
        // then every 30 seconds.
        heartbeatTimer = WallClockTimer.start(
                "DataWiser-Heartbeat", new ServerHeartbeatTask(), 30L, 30L, TimeUnit.SECONDS);
    }

    @Override
    public void onDisable() {
        // The volatile field is read once into a local, so the null check and close act on the
        // same object.
        WallClockTimer timer = heartbeatTimer;
        if (timer != null) {
            timer.close();
        }
        if (core != null) {
            core.shutdown();
        }
        DataWiserLogger.shutdown();
    }

    public CompletableFuture<DataWiserSetupResult> setupServer(String secretKey) {
        return core.setupServer(secretKey);
    }

    public boolean isSetup() {
        return core != null && core.isSetup();
    }

    /**
     * SetupMessages.console may return null, and then nothing is logged.
     */
    private void logSetupResult(DataWiserSetupResult result) {
        String message = SetupMessages.console(result);
        if (message != null) {
            getLogger().log(Level.INFO, message);
        }
    }
}
