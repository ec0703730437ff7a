/*
 * Stand-in for ACF's Paper command manager (ACF is not served; the plugin jar bundles this
 * replacement where the real build bundles ACF). It registers each @CommandAlias name on the
 * server, dispatches by @Subcommand with @Default as the fallback, checks @CommandPermission,
 * resolves the handler's parameters through its contexts, and answers a missing argument with a
 * usage line built from @Name.
 */
package me.nick.datawiser.lib.acf.commands;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;

import me.nick.datawiser.lib.acf.commands.annotation.CommandAlias;
import me.nick.datawiser.lib.acf.commands.annotation.CommandPermission;
import me.nick.datawiser.lib.acf.commands.annotation.Default;
import me.nick.datawiser.lib.acf.commands.annotation.Name;
import me.nick.datawiser.lib.acf.commands.annotation.Subcommand;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public class PaperCommandManager {

    private final Plugin plugin;
    private final Locales locales = new Locales();
    private final Set<Locale> supportedLanguages = new HashSet<>();
    private final BukkitCommandContexts contexts;

    public PaperCommandManager(Plugin plugin) {
        this.plugin = plugin;
        this.contexts = new PaperCommandContexts(this);
    }

    public boolean addSupportedLanguage(Locale locale) {
        return supportedLanguages.add(locale);
    }

    public Locales getLocales() {
        return locales;
    }

    public void registerCommand(BaseCommand handler) {
        List<String> names = Arrays.asList(handler.getClass().getAnnotation(CommandAlias.class).value().split("\\|"));
        Bukkit.getServer().getCommandMap().register(plugin.getName().toLowerCase(Locale.ROOT),
                new Command(names.get(0), names.subList(1, names.size())) {
                    @Override
                    public boolean execute(CommandSender sender, String label, String[] args) {
                        dispatch(handler, sender, label, args);
                        return true;
                    }
                });
    }

    private void dispatch(BaseCommand handler, CommandSender sender, String label, String[] args) {
        Method subcommand = null;
        Method fallback = null;
        for (Method method : handler.getClass().getMethods()) {
            Subcommand names = method.getAnnotation(Subcommand.class);
            if (names != null && args.length > 0
                    && Arrays.asList(names.value().toLowerCase(Locale.ROOT).split("\\|")).contains(args[0].toLowerCase(Locale.ROOT))) {
                subcommand = method;
            }
            if (method.isAnnotationPresent(Default.class)) {
                fallback = method;
            }
        }

        Method method = subcommand != null ? subcommand : fallback;
        if (method == null) {
            sender.sendMessage(locales.getMessage("acf-core.unknown_command").replace("{command}", label));
            return;
        }
        // This stub reads only the handler method's annotation, whereas ACF also applies a
        // @CommandPermission placed on the command class.
        CommandPermission permission = method.getAnnotation(CommandPermission.class);
        if (permission != null && !sender.hasPermission(permission.value())) {
            sender.sendMessage(locales.getMessage("acf-core.permission_denied"));
            return;
        }

        BukkitCommandExecutionContext context = new BukkitCommandExecutionContext(sender,
                subcommand != null ? Arrays.copyOfRange(args, 1, args.length) : args);
        Parameter[] parameters = method.getParameters();
        Object[] values = new Object[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            if (!CommandSender.class.isAssignableFrom(parameters[i].getType()) && context.getArgs().isEmpty()) {
                sender.sendMessage(usage(label, subcommand, parameters));
                return;
            }
            // In this stub each parameter takes a single argument through the String resolver,
            // whereas ACF joins all remaining arguments into a final String parameter unless that
            // parameter carries @Single.
            values[i] = contexts.resolve(parameters[i].getType(), context);
        }

        try {
            method.invoke(handler, values);
        } catch (InvocationTargetException | IllegalAccessException failed) {
            plugin.getLogger().log(Level.SEVERE, "Command /" + label + " failed", failed);
        }
    }

    private String usage(String label, Method subcommand, Parameter[] parameters) {
        StringBuilder command = new StringBuilder("/").append(label);
        if (subcommand != null) {
            command.append(' ').append(subcommand.getAnnotation(Subcommand.class).value().split("\\|")[0]);
        }
        StringBuilder syntax = new StringBuilder();
        for (Parameter parameter : parameters) {
            if (!CommandSender.class.isAssignableFrom(parameter.getType())) {
                Name name = parameter.getAnnotation(Name.class);
                syntax.append(syntax.length() == 0 ? "" : " ").append('<').append(name != null ? name.value() : parameter.getName()).append('>');
            }
        }
        return locales.getMessage("acf-core.invalid_syntax").replace("{command}", command).replace("{syntax}", syntax);
    }
}
