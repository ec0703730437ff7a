/*
 * Adds a NamespacedKey argument parser to the Bukkit command contexts. It reads the next argument
 * and builds a key from it.
 */
package me.nick.datawiser.lib.acf.commands;

import org.bukkit.NamespacedKey;

class BukkitCommandContexts_1_12 {

    static void register(BukkitCommandContexts contexts) {
        contexts.registerContext(NamespacedKey.class, c -> {
            String originalArg = c.popFirstArg();

            // The limit of 2 splits only at the first colon, so "ns:a:b" becomes namespace "ns"
            // and key "a:b".
            String[] split = ACFPatterns.COLON.split(originalArg, 2);

            if (split.length == 1) {
                // With no colon, a "namespace" flag supplies the namespace if one is set;
                // otherwise "stone" becomes minecraft:stone.
                String namespace = c.getFlagValue("namespace", (String) null);

                if (namespace == null) {
                    return NamespacedKey.minecraft(split[0]);
                }

                return new NamespacedKey(namespace, split[0]);
            }

            return new NamespacedKey(split[0], split[1]);
        });
    }
}
