/*
 * Stand-in for ACF's Bukkit execution context: the sender and the arguments left to resolve.
 */
package me.nick.datawiser.lib.acf.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.CommandSender;

public class BukkitCommandExecutionContext {

    private final CommandSender sender;
    private final List<String> args;

    BukkitCommandExecutionContext(CommandSender sender, String[] args) {
        this.sender = sender;
        this.args = new ArrayList<>(Arrays.asList(args));
    }

    public CommandSender getSender() {
        return sender;
    }

    public List<String> getArgs() {
        return args;
    }

    public String popFirstArg() {
        return args.isEmpty() ? null : args.remove(0);
    }

    /**
     * This replacement reads no @Flags, so every flag has its default.
     */
    public String getFlagValue(String flag, String def) {
        return def;
    }
}
