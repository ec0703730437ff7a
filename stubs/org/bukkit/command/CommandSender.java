/*
 * Stand-in for Bukkit's CommandSender: only the members this project calls.
 */
package org.bukkit.command;

public interface CommandSender {

    String getName();

    void sendMessage(String message);

    boolean hasPermission(String permission);
}
