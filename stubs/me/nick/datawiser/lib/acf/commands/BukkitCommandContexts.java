/*
 * Stand-in for ACF's Bukkit contexts: resolves a handler's parameter of a given type from the
 * execution context. The sender and String arguments are built in; NamespacedKey is added where the
 * server has that class.
 */
package me.nick.datawiser.lib.acf.commands;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.CommandSender;

public class BukkitCommandContexts {

    public interface ContextResolver<T> {

        T getContext(BukkitCommandExecutionContext c);
    }

    private final Map<Class<?>, ContextResolver<?>> contexts = new HashMap<>();

    public BukkitCommandContexts(PaperCommandManager manager) {
        registerContext(CommandSender.class, BukkitCommandExecutionContext::getSender);
        registerContext(String.class, BukkitCommandExecutionContext::popFirstArg);
        try {
            Class.forName("org.bukkit.NamespacedKey");
            BukkitCommandContexts_1_12.register(this);
        } catch (ClassNotFoundException olderServer) {
            // Servers before 1.12 have no NamespacedKey.
        }
    }

    public <T> void registerContext(Class<T> context, ContextResolver<T> resolver) {
        contexts.put(context, resolver);
    }

    Object resolve(Class<?> type, BukkitCommandExecutionContext c) {
        ContextResolver<?> resolver = contexts.get(type);
        if (resolver == null) {
            throw new IllegalStateException("No context registered for " + type.getName());
        }
        return resolver.getContext(c);
    }
}
