/*
 * Adds Velocity accessors to the tab-completion context: getSender casts the object wrapped by the
 * issuer to a CommandSource, and getPlayer defers to the issuer's own getPlayer.
 */
package me.nick.datawiser.lib.acf.commands;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.proxy.Player;

public class VelocityCommandCompletionContext extends CommandCompletionContext<VelocityCommandIssuer> {

    protected VelocityCommandCompletionContext(RegisteredCommand command, VelocityCommandIssuer issuer, String input, String config, String[] args) {
        super(command, issuer, input, config, args);
    }

    public CommandSource getSender() {
        return (CommandSource) getIssuer().getIssuer();
    }

    public Player getPlayer() { return issuer.getPlayer(); }
}
