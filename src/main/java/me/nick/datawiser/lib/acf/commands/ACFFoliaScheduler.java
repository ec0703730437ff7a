/*
 * ACF Paper scheduler built on Bukkit's async scheduler; marked deprecated.
 */
package me.nick.datawiser.lib.acf.commands;

import org.bukkit.Bukkit;

@Deprecated
public class ACFFoliaScheduler extends ACFPaperScheduler {
    public ACFFoliaScheduler() {
        super(Bukkit.getAsyncScheduler());
    }
}
