/*
 * Stand-in for the Minecraft server that hosts the plugin (no world and no network; the host's part
 * only). It loads the plugin named by plugin.yml, gives it the data folder plugins/<name> under its
 * own folder, runs a 20 TPS main thread for the scheduler, events and commands, and takes console
 * lines: join <name> [ip] [hostname], quit <name>, op <name>, as <name> <command>, stop, and any
 * other line as a console command. Its Bukkit version is the system property bukkit.version.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public final class StandInServer implements Server, BukkitScheduler, PluginManager, CommandMap, AsyncScheduler {

    private static final long TICK_NANOS = TimeUnit.MILLISECONDS.toNanos(50L);

    private final Logger logger = Logger.getLogger("Server");
    private final File folder;
    private final String bukkitVersion;
    private final Map<String, StandInPlayer> online = new ConcurrentHashMap<>();
    private final Set<String> ops = ConcurrentHashMap.newKeySet();
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final List<EventHandlerMethod> handlers = new CopyOnWriteArrayList<>();
    private final Map<String, Command> commands = new ConcurrentHashMap<>();
    private final BlockingQueue<Runnable> console = new LinkedBlockingQueue<>();
    private final long[] tickTimes = new long[100];
    private final Deque<Long> tickStarts = new ArrayDeque<>();
    private volatile boolean running = true;
    private volatile long tick;
    private JavaPlugin plugin;

    final Console consoleSender = new Console();

    public StandInServer(File folder, String bukkitVersion) {
        this.folder = folder;
        this.bukkitVersion = bukkitVersion;
    }

    public static void main(String[] args) {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%1$tT %4$s]: [%3$s] %5$s%6$s%n");
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) {
            root.removeHandler(handler);
        }
        root.addHandler(new Handler() {
            private final SimpleFormatter formatter = new SimpleFormatter();

            @Override
            public void publish(LogRecord record) {
                System.out.print(formatter.format(record));
                System.out.flush();
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });

        StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "run"),
                System.getProperty("bukkit.version", "1.20.4-R0.1-SNAPSHOT"));
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    server.console(line);
                }
            } catch (Exception closed) {
                // No more console input.
            }
        }, "Console");
        reader.setDaemon(true);
        reader.start();
        server.run();
    }

    /**
     * Queues a console line for the main thread; the future completes once it has run.
     */
    public CompletableFuture<Void> console(String line) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        console.add(() -> {
            try {
                handle(line.trim());
            } catch (Throwable failed) {
                logger.log(Level.SEVERE, "Console line failed: " + line, failed);
            }
            done.complete(null);
        });
        return done;
    }

    /**
     * The main thread: loads and enables the plugin, ticks 20 times a second until stop, then
     * disables the plugin.
     */
    public void run() {
        Bukkit.setServer(this);
        logger.info("Starting stand-in server for Bukkit " + bukkitVersion + " in " + folder.getAbsolutePath());
        // Loads a single plugin, the one named by the plugin.yml on its own class path, where a
        // real server scans the jars in its plugins folder.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            PluginDescriptionFile description = new PluginDescriptionFile(in);
            plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
            plugin.init(this, description, new File(new File(folder, "plugins"), description.getName()));
            logger.info("Enabling " + description.getName() + " v" + description.getVersion());
            plugin.setEnabled(true);
        } catch (Exception failed) {
            logger.log(Level.SEVERE, "Could not load the plugin", failed);
        }

        long next = System.nanoTime();
        while (running) {
            long start = System.nanoTime();
            tick(start);
            tickTimes[(int) (tick % tickTimes.length)] = System.nanoTime() - start;
            next += TICK_NANOS;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                try {
                    TimeUnit.NANOSECONDS.sleep(wait);
                } catch (InterruptedException interrupted) {
                    running = false;
                }
            }
        }

        if (plugin != null && plugin.isEnabled()) {
            logger.info("Disabling " + plugin.getName());
            disablePlugin(plugin);
        }
        logger.info("Stopped");
    }

    private void tick(long start) {
        tick++;
        synchronized (tickStarts) {
            tickStarts.addLast(start);
            while (start - tickStarts.peekFirst() > TimeUnit.SECONDS.toNanos(60L)) {
                tickStarts.removeFirst();
            }
        }
        for (Runnable line; (line = console.poll()) != null; ) {
            line.run();
        }
        for (Task task : tasks) {
            if (task.nextTick > tick) {
                continue;
            }
            if (task.period > 0) {
                task.nextTick += task.period;
            } else {
                tasks.remove(task);
            }
            try {
                task.runnable.run();
            } catch (Throwable failed) {
                logger.log(Level.WARNING, "Task of " + task.plugin.getName() + " failed", failed);
            }
        }
    }

    private void handle(String line) throws Exception {
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "join":
                // Every address gets the fixed port 50000 rather than the client's own port, and
                // without an ip the player's address is null.
                InetSocketAddress address = words.length > 2 ? new InetSocketAddress(InetAddress.getByName(words[2]), 50000) : null;
                StandInPlayer player = new StandInPlayer(words[1], address, ops);
                PlayerLoginEvent login = new PlayerLoginEvent(player, words.length > 3 ? words[3] : "", PlayerLoginEvent.Result.ALLOWED);
                callEvent(login);
                if (login.getResult() == PlayerLoginEvent.Result.ALLOWED) {
                    online.put(player.getName(), player);
                    callEvent(new PlayerJoinEvent(player));
                    logger.info(player.getName() + " joined the game");
                }
                break;
            case "quit":
                StandInPlayer leaving = online.remove(words[1]);
                if (leaving != null) {
                    callEvent(new PlayerQuitEvent(leaving));
                    logger.info(leaving.getName() + " left the game");
                }
                break;
            case "op":
                ops.add(words[1]);
                logger.info("Made " + words[1] + " a server operator");
                break;
            case "as":
                dispatch(player(words[1]), line.split("\\s+", 3)[2]);
                break;
            case "stop":
                running = false;
                break;
            case "":
                break;
            default:
                dispatch(consoleSender, line);
        }
    }

    /**
     * A name that is not online gives a fresh player with no address that is never added to the
     * online players; a real server has no such player.
     */
    StandInPlayer player(String name) {
        StandInPlayer player = online.get(name);
        return player != null ? player : new StandInPlayer(name, null, ops);
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.replaceFirst("^/", "").split("\\s+");
        Command command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private void callEvent(Object event) {
        for (EventHandlerMethod handler : handlers) {
            if (handler.method.getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method.invoke(handler.listener, event);
                } catch (Exception failed) {
                    logger.log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to " + handler.plugin.getName(), failed);
                }
            }
        }
    }

    // Server

    @Override
    public String getName() {
        return "StandIn";
    }

    @Override
    public String getVersion() {
        return "stand-in (MC: " + bukkitVersion.split("-")[0] + ")";
    }

    @Override
    public String getBukkitVersion() {
        return bukkitVersion;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return online.values();
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public CommandMap getCommandMap() {
        return this;
    }

    @Override
    public AsyncScheduler getAsyncScheduler() {
        return this;
    }

    /**
     * Ticks per second over the last minute; 20 until two ticks have run.
     */
    @Override
    public double[] getTPS() {
        synchronized (tickStarts) {
            if (tickStarts.size() < 2) {
                return new double[] {20d};
            }
            // One value, averaged over the last minute; Paper's getTPS gives three, for the last
            // 1, 5 and 15 minutes.
            return new double[] {(tickStarts.size() - 1) / ((tickStarts.peekLast() - tickStarts.peekFirst()) / 1e9d)};
        }
    }

    /**
     * Durations of the last 100 ticks, in nanoseconds.
     */
    @Override
    public long[] getTickTimes() {
        return tickTimes.clone();
    }

    @Override
    public double getAverageTickTime() {
        return Arrays.stream(tickTimes).average().orElse(0d) / 1e6d;
    }

    // BukkitScheduler

    @Override
    public void runTask(Plugin plugin, Runnable task) {
        tasks.add(new Task(plugin, task, tick + 1, 0L));
    }

    @Override
    public void runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A period of zero or less repeats every tick here, where Bukkit runs a task with a
        // negative period only once.
        tasks.add(new Task(plugin, task, tick + Math.max(1L, delay), Math.max(1L, period)));
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        tasks.removeIf(task -> task.plugin == plugin);
    }

    // PluginManager

    @Override
    public Plugin getPlugin(String name) {
        // Knows only the one plugin it loaded; every other name gives null.
        return plugin != null && plugin.getName().equals(name) ? plugin : null;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are searched, and any one-parameter method counts; Bukkit also takes
        // the listener's own non-public handler methods and rejects parameters that are not
        // events.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1) {
                handlers.add(new EventHandlerMethod(plugin, listener, method, annotation.priority().ordinal()));
            }
        }
        handlers.sort(Comparator.comparingInt(handler -> handler.priority));
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(false);
        cancelTasks(plugin);
        handlers.removeIf(handler -> handler.plugin == plugin);
    }

    // CommandMap

    @Override
    public boolean register(String fallbackPrefix, Command command) {
        // Names are stored as given, replacing any earlier command, and true is always returned;
        // Bukkit lowercases the names and returns false when the fallback prefix had to be used.
        commands.put(command.getName(), command);
        commands.put(fallbackPrefix + ":" + command.getName(), command);
        for (String alias : command.getAliases()) {
            commands.putIfAbsent(alias, command);
        }
        return true;
    }

    private static final class Task {
        private final Plugin plugin;
        private final Runnable runnable;
        private final long period;
        private long nextTick;

        private Task(Plugin plugin, Runnable runnable, long nextTick, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.nextTick = nextTick;
            this.period = period;
        }
    }

    private static final class EventHandlerMethod {
        private final Plugin plugin;
        private final Listener listener;
        private final Method method;
        private final int priority;

        private EventHandlerMethod(Plugin plugin, Listener listener, Method method, int priority) {
            this.plugin = plugin;
            this.listener = listener;
            this.method = method;
            this.priority = priority;
        }
    }

    final class Console implements CommandSender {

        final List<String> messages = new CopyOnWriteArrayList<>();

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public void sendMessage(String message) {
            String plain = ChatColor.stripColor(message);
            messages.add(plain);
            logger.info(plain);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    }
}
