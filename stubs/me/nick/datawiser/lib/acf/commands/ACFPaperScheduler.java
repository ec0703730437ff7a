/*
 * Stand-in for ACF's Paper scheduler: keeps the server's async scheduler that it is given.
 */
package me.nick.datawiser.lib.acf.commands;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;

public class ACFPaperScheduler {

    protected final AsyncScheduler scheduler;

    public ACFPaperScheduler(AsyncScheduler scheduler) {
        this.scheduler = scheduler;
    }
}
