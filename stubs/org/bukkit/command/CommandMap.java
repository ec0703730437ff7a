/*
 * Stand-in for Bukkit's CommandMap, where commands are registered under their names and aliases.
 */
package org.bukkit.command;

public interface CommandMap {

    boolean register(String fallbackPrefix, Command command);
}
