/*
 * Context registry that adds nothing to the Bukkit one and only passes the manager on.
 */
package me.nick.datawiser.lib.acf.commands;

public class PaperCommandContexts extends BukkitCommandContexts {
    public PaperCommandContexts(PaperCommandManager manager) {
        super(manager);
    }
}
