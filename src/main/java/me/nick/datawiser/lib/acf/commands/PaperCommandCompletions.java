/*
 * Completion handler that adds nothing to the Bukkit one and only passes the manager on.
 */
package me.nick.datawiser.lib.acf.commands;

public class PaperCommandCompletions extends BukkitCommandCompletions {
    public PaperCommandCompletions(PaperCommandManager manager) {
        super(manager);
    }
}
