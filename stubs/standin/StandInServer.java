// Stand-in of a Minecraft server hosting the plug-in, driven by text lines (not the real API)
package standin;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

import net.milkbowl.vault.economy.Economy;
import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer {
    private static Server server;
    private static JavaPlugin plugin;

    private StandInServer() { }

    public static synchronized JavaPlugin start() {
        if (plugin != null) {
            return plugin;
        }
        server = new Server();
        Bukkit.setServer(server);
        server.getServicesManager().register(Economy.class, new MemoryEconomy());
        Map<?, ?> yaml;
        try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            yaml = new Yaml().load(Objects.requireNonNull(in, "plugin.yml not on the class path"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        plugin = server.getScheduler().callSync(() -> {
            Object created = Class.forName((String) yaml.get("main")).getDeclaredConstructor().newInstance();
            ((JavaPlugin) created).onEnable();
            return (JavaPlugin) created;
        });
        server.getScheduler().awaitIdle();
        return plugin;
    }

    public static synchronized void handle(String line) {
        server.getScheduler().callSync(() -> {
            try {
                dispatch(line.trim());
            } catch (NoSuchPlayer e) {
                System.out.println(e.getMessage());
            }
            return null;
        });
        server.getScheduler().awaitIdle();
        if (line.trim().equals("stop")) {
            server.getScheduler().shutdown();
            plugin = null;
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                if (!line.isBlank()) {
                    handle(line);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if (line.trim().equals("stop")) {
                return;
            }
        }
        handle("stop");
    }

    private static void dispatch(String line) {
        String[] words = line.split("\\s+");
        if (words.length > 1 && words[1].startsWith("/")) {
            Player player = online(words[0]);
            String message = line.substring(words[0].length()).trim();
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, message);
            server.getPluginManager().callEvent(event);
            if (!event.isCancelled()) {
                // This stub runs the command as typed, so a listener that changes the event's
                // message has no effect, unlike a Bukkit server, which dispatches the event's
                // message.
                runCommand(player, message.substring(1));
            }
            return;
        }
        boolean named = Set.of("quit", "op", "enderchest", "put", "close", "show").contains(words[0]);
        Player player = named ? online(words[1]) : null;
        switch (words[0]) {
            case "join" -> server.getPluginManager().callEvent(new PlayerJoinEvent(server.join(words[1])));
            case "quit" -> server.quit(player.getName());
            case "op" -> player.setOp(true);
            case "enderchest" -> player.openInventory(player.getEnderChest());
            case "put" -> put(player, Integer.parseInt(words[2]), words[3], Integer.parseInt(words[4]));
            case "close" -> {
                if (player.getOpenInventory() != null) {
                    server.getPluginManager().callEvent(new InventoryCloseEvent(player, player.getOpenInventory()));
                    player.closeInventory();
                }
            }
            case "show" -> show(player);
            case "stop" -> plugin.onDisable();
            default -> runCommand(server.getConsoleSender(), line);
        }
    }

    private static Player online(String name) {
        Player player = server.getPlayer(name);
        if (player == null) {
            throw new NoSuchPlayer("No player named " + name + " is online");
        }
        return player;
    }

    private static void put(Player player, int slot, String materialName, int amount) {
        Material material = Material.getMaterial(materialName.toUpperCase(Locale.ROOT));
        Inventory open = player.getOpenInventory();
        if (material == null) {
            System.out.println("Unknown material " + materialName);
        } else {
            (open != null ? open : player.getInventory()).setItem(slot, new ItemStack(material, amount));
        }
    }

    private static void runCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        for (Map.Entry<String, Map<String, Object>> entry : plugin.getDescription().getCommands().entrySet()) {
            Object aliases = entry.getValue().get("aliases");
            List<Object> names = new ArrayList<>(aliases instanceof List<?> list ? list : List.of());
            // In this stub, an aliases entry that is a single string replaces the command's own
            // name, so that name no longer matches, unlike Bukkit, which keeps the name alongside
            // its aliases.
            names.add(aliases instanceof String ? aliases : entry.getKey());
            if (names.stream().anyMatch(name -> String.valueOf(name).equalsIgnoreCase(words[0]))) {
                // This stub checks no permission from the command's description before onCommand,
                // unlike Bukkit, which tests it first.
                plugin.onCommand(sender, new Command(entry.getKey()), words[0], Arrays.copyOfRange(words, 1, words.length));
                return;
            }
        }
        sender.sendMessage("Unknown command");
    }

    private static void show(Player player) {
        PlayerInventory inventory = player.getInventory();
        System.out.println("== " + player.getName() + " (" + player.getUniqueId() + ")");
        printSlots("inventory", inventory.getContents());
        System.out.println("helmet: " + inventory.getHelmet() + ", chestplate: " + inventory.getChestplate()
                + ", leggings: " + inventory.getLeggings() + ", boots: " + inventory.getBoots());
        printSlots("ender chest", player.getEnderChest().getContents());
        System.out.println("total experience: " + player.getTotalExperience() + ", level: " + player.getLevel()
                + ", food: " + player.getFoodLevel());
        System.out.println("potion effects: " + player.getActivePotionEffects());
        RegisteredServiceProvider<Economy> economy = server.getServicesManager().getRegistration(Economy.class);
        System.out.println("balance: " + (economy == null ? "none" : economy.getProvider().getBalance(player)));
    }

    private static void printSlots(String name, ItemStack[] items) {
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                System.out.println(name + " " + i + ": " + items[i]);
            }
        }
    }

    private static final class NoSuchPlayer extends RuntimeException {
        NoSuchPlayer(String message) {
            super(message);
        }
    }
}
