/*
 * Answers an update command with a fixed notice text and performs no other work. Players must hold
 * endersync.update, or they get the noPermission message instead.
 */
package stackunderflow.endersync.commands;

import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import stackunderflow.endersync.utils.Command;
import stackunderflow.endersync.utils.CommandArg;
import stackunderflow.endersync.utils.Config;
import stackunderflow.endersync.utils.StringFormatter;

public class CommandUpdate extends Command {

	public CommandUpdate(String cmdString) {
		super(cmdString);
	}

	@Override
	public void onPlayerCall(Player sender, Map<String, CommandArg> args) {
		if(!sender.hasPermission("endersync.update")) {
			sender.sendMessage(new StringFormatter(Config.INSTANCE.getMessage("noPermission")).getSTR());
			return;
		}
		// The notice is a literal string holding a {prefix} token, sent with sendMessageTo rather
		// than through Config.getMessage.
		new StringFormatter("{prefix} §eThis feature will be available soon!").sendMessageTo(sender);
	}

	@Override
	public void onConsoleCall(CommandSender sender, Map<String, CommandArg> args) {
		// Console callers get the same notice without any permission check.
		new StringFormatter("{prefix} §eThis feature will be available soon!").sendMessageTo(sender);
	}

}
