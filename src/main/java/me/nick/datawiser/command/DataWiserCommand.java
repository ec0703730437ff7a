/*
 * ACF command handler for /dw and /datawiser; every subcommand needs the dw.admin permission.
 * setup and reload start asynchronous core operations, then use runTask to send the outcome to the
 * sender on the server main thread. help is also the default when no subcommand is given.
 */
package me.nick.datawiser.command;

import me.nick.datawiser.DataWiser;
import me.nick.datawiser.core.SetupMessages;
import me.nick.datawiser.lib.acf.commands.BaseCommand;
import me.nick.datawiser.lib.acf.commands.annotation.CommandAlias;
import me.nick.datawiser.lib.acf.commands.annotation.CommandPermission;
import me.nick.datawiser.lib.acf.commands.annotation.Default;
import me.nick.datawiser.lib.acf.commands.annotation.Name;
import me.nick.datawiser.lib.acf.commands.annotation.Single;
import me.nick.datawiser.lib.acf.commands.annotation.Subcommand;
import me.nick.datawiser.util.CC;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@CommandAlias("dw|datawiser")
public class DataWiserCommand extends BaseCommand {

    @Subcommand("setup")
    @CommandPermission("dw.admin")
    public void onSetup(CommandSender s, @Single @Name("secret-key") String secretKey) {
        // Only players get this warning, because a key typed in chat can be logged, while console
        // senders skip it.
        if (s instanceof Player) {
            s.sendMessage(CC.translate("&b&lDataWiser: &7Tip: prefer running setup from the console — keys typed in-game can end up in chat and command logs."));
        }
        s.sendMessage(CC.translate("&b&lDataWiser: &fConnecting to panel..."));

        DataWiser plugin = DataWiser.getInstance();
        // The future may complete off the main thread, so runTask moves the reply back onto it.
        plugin.setupServer(secretKey).thenAccept(result ->
                Bukkit.getScheduler().runTask(plugin, () -> s.sendMessage(CC.translate(SetupMessages.setup(result)))));
    }

    @Subcommand("reload")
    @CommandPermission("dw.admin")
    public void onReload(CommandSender s) {
        // The time is taken before the reload starts, so the figure covers the whole asynchronous
        // reload plus the wait for the next scheduled tick; starting at 1000 and replying at 1250
        // reports 250ms.
        long time = System.currentTimeMillis();

        DataWiser plugin = DataWiser.getInstance();
        plugin.getCore().reload().thenAccept(result ->
                Bukkit.getScheduler().runTask(plugin, () -> {
                    s.sendMessage(CC.translate("&b&lDataWiser: &fReloaded in " + (System.currentTimeMillis() - time) + "ms"));

                    // A null status means only the timing line is sent.
                    String status = SetupMessages.reload(result);
                    if (status != null) {
                        s.sendMessage(CC.translate(status));
                    }
                }));
    }

    @Default
    @Subcommand("help")
    @CommandPermission("dw.admin")
    public void onHelp(CommandSender s) {
        s.sendMessage(CC.translate("&b&lDataWiser:"));
        s.sendMessage(CC.translate(" &f/dw setup [secret-key] &7(Sets the secret-key)"));
        s.sendMessage(CC.translate(" &f/dw reload &7(Reloads configuration files)"));
    }

}
