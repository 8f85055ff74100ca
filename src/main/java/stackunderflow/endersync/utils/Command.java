package stackunderflow.endersync.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Command
 * A subcommand of /endersync made from a command string such as "inv <player>": plain words are
 * identifiers, <name> is required and [name] optional.
 */
public abstract class Command {

    private String cmdString;
    private List<CommandArg> args;

    public Command(String cmdString) {
        this.cmdString = cmdString;
        this.args = new ArrayList<>();
        for (String word : cmdString.split(" ")) {
            if (word.startsWith("<") && word.endsWith(">")) {
                args.add(new CommandArg(word.substring(1, word.length() - 1), CommandArgType.REQUIRED));
            } else if (word.startsWith("[") && word.endsWith("]")) {
                args.add(new CommandArg(word.substring(1, word.length() - 1), CommandArgType.OPTIONAL));
            } else {
                args.add(new CommandArg(word, CommandArgType.IDENTIFIER));
            }
        }
    }

    public abstract void onPlayerCall(Player sender, Map<String, CommandArg> args);

    public abstract void onConsoleCall(CommandSender sender, Map<String, CommandArg> args);

    /**
     * call
     * Runs this command when the given words name it.
     *
     * @param sender who sent the command
     * @param words words after the command label
     * @return false when the words do not name this command
     */
    public boolean call(CommandSender sender, String[] words) {
        Map<String, CommandArg> values = new HashMap<>();
        for (int i = 0; i < args.size(); i++) {
            CommandArg arg = args.get(i);
            if (arg.getType() == CommandArgType.IDENTIFIER) {
                if (i >= words.length || !arg.getName().equalsIgnoreCase(words[i])) {
                    return false;
                }
                continue;
            }
            if (i >= words.length) {
                if (arg.getType() == CommandArgType.REQUIRED) {
                    new StringFormatter(Config.INSTANCE.getMessage("commandUsage"))
                            .replace("{usage}", cmdString)
                            .setSuccess(false)
                            .sendMessageTo(sender);
                    return true;
                }
                continue;
            }
            CommandArg value = new CommandArg(arg.getName(), arg.getType());
            value.setValue(words[i]);
            values.put(arg.getName(), value);
        }

        if (sender instanceof Player) {
            onPlayerCall((Player) sender, values);
        } else {
            onConsoleCall(sender, values);
        }
        return true;
    }

    public String getCmdString() { return cmdString; }
}
