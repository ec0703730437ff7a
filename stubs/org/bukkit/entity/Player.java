/*
 * Stand-in for Bukkit's Player: only the members this project calls.
 */
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.UUID;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {

    UUID getUniqueId();

    InetSocketAddress getAddress();

    boolean hasMetadata(String key);
}
