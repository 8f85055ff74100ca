package stackunderflow.endersync.utils;

import stackunderflow.endersync.Main;

/**
 * Config
 * Reads the plug-in's config.yml through Main.
 */
public class Config {

    public static Config INSTANCE;

    public Config() {
        INSTANCE = this;
    }

    /**
     * getMessage
     * Gets the message stored under messages.<key>.
     *
     * @param key message key
     * @return message text
     */
    public String getMessage(String key) {
        return Main.INSTANCE.getConfig().getString("messages." + key);
    }

    /**
     * reloadConfig
     * Reads config.yml from the data folder again.
     */
    public void reloadConfig() {
        Main.INSTANCE.reloadConfig();
    }
}
