/*
 * Handles a config reload command by calling reloadConfig on the shared Config.INSTANCE and
 * replying with the configReloadCompleted message, formatted with setSuccess(true). Players must
 * hold endersync.reload, or they get the noPermission message and nothing is reloaded.
 */
package stackunderflow.endersync.commands;

import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import stackunderflow.endersync.utils.Command;
import stackunderflow.endersync.utils.CommandArg;
import stackunderflow.endersync.utils.Config;
import stackunderflow.endersync.utils.StringFormatter;

public class CommandReload extends Command {

	public CommandReload(String cmdString) {
		super(cmdString);
	}

	@Override
	public void onPlayerCall(Player sender, Map<String, CommandArg> args) {
		// The denial returns before reloadConfig, so a player without permission changes no config
		// state.
		if(!sender.hasPermission("endersync.reload")) {
			sender.sendMessage(new StringFormatter(Config.INSTANCE.getMessage("noPermission")).getSTR());
			return;
		}
		Config.INSTANCE.reloadConfig();
		sender.sendMessage(new StringFormatter(Config.INSTANCE.getMessage("configReloadCompleted")).setSuccess(true).getSTR());
	}

	@Override
	public void onConsoleCall(CommandSender sender, Map<String, CommandArg> args) {
		// The console path runs the same reload and reply with no permission check.
		Config.INSTANCE.reloadConfig();
		sender.sendMessage(new StringFormatter(Config.INSTANCE.getMessage("configReloadCompleted")).setSuccess(true).getSTR());
	}

}
