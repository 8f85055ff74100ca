/*
 * Holds a message text that callers change through chained replace calls. getSTR then puts the
 * configured prefix in place of {prefix}, with a status mark added to it, and sendMessageTo sends
 * that result.
 */
package stackunderflow.endersync.utils;

import org.bukkit.command.CommandSender;

/**
 * StringFormatter
 * Builds a chat message: fills {prefix} from the config and marks success, failure or progress.
 */
public class StringFormatter {

    private String STR;
    private Boolean success = null;
    private boolean progress = false;

    public StringFormatter(String str) {
        STR = str;
    }

    public StringFormatter replace(String target, String replacement) {
        STR = STR.replace(target, replacement);
        return this;
    }

    public StringFormatter setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public StringFormatter enableProgress() {
        progress = true;
        return this;
    }

    public String getSTR() {
        String prefix = Config.INSTANCE.getMessage("prefix");
        // A set success flag wins over progress, so setSuccess(false) after enableProgress still
        // gives the red cross; with neither set, the prefix stays bare.
        if (success != null) {
            prefix += success ? " \u00a7a\u2714\u00a7r" : " \u00a7c\u2716\u00a7r";
        } else if (progress) {
            prefix += " \u00a7e\u231B\u00a7r";
        }
        // The prefix is read from the config on every call, so a config reload shows in the very
        // next message.
        return STR.replace("{prefix}", prefix);
    }

    public void sendMessageTo(CommandSender sender) {
        sender.sendMessage(getSTR());
    }
}
