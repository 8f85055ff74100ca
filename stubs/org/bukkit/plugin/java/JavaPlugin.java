// Stand-in of org.bukkit.plugin.java.JavaPlugin (not the real API)
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.Files;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.*;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin, CommandExecutor {
    private final PluginDescriptionFile description;
    private FileConfiguration config;

    public JavaPlugin() {
        description = new PluginDescriptionFile(read(getClass().getClassLoader().getResourceAsStream("plugin.yml")));
    }

    private static Map<?, ?> read(InputStream stream) {
        try (InputStream in = Objects.requireNonNull(stream, "resource not found")) {
            return new Yaml().load(in) instanceof Map<?, ?> map ? map : Map.of();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getName() { return description.getName(); }
    public PluginDescriptionFile getDescription() { return description; }
    public File getDataFolder() { return new File("plugins", getName()); }
    public Server getServer() { return Bukkit.getServer(); }
    public void onEnable() { }
    public void onDisable() { }
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }

    public void saveDefaultConfig() {
        File file = new File(getDataFolder(), "config.yml");
        if (!file.exists()) {
            try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
                file.getParentFile().mkdirs();
                Files.copy(Objects.requireNonNull(in, "config.yml not in the jar"), file.toPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public synchronized FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /**
     * No defaults from the jar's config.yml are attached, so getters return null, false or 0 for
     * keys the file lacks, where Bukkit would fall back to the jar's values.
     */
    public synchronized void reloadConfig() {
        File file = new File(getDataFolder(), "config.yml");
        try {
            config = new FileConfiguration(file.exists() ? read(new FileInputStream(file)) : Map.of());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
