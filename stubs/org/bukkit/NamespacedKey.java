/*
 * Stand-in for Bukkit's NamespacedKey: a namespace and a key.
 */
package org.bukkit;

/**
 * No character checks and no equals, unlike Bukkit's NamespacedKey.
 */
public final class NamespacedKey {

    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey("minecraft", key);
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
