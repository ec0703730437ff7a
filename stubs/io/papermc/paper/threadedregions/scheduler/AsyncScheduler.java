/*
 * Stand-in for Paper's AsyncScheduler; this project calls none of its members.
 */
package io.papermc.paper.threadedregions.scheduler;

public interface AsyncScheduler {
}
