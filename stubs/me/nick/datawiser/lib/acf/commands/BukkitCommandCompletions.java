/*
 * Stand-in for ACF's Bukkit completions; this replacement offers no tab completion.
 */
package me.nick.datawiser.lib.acf.commands;

public class BukkitCommandCompletions {

    public BukkitCommandCompletions(PaperCommandManager manager) {
    }
}
