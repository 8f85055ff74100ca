// Stand-in of org.bukkit.Server (not the real API)
package org.bukkit;

import java.util.*;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Holds online players keyed by lower-cased name; unlike Bukkit's Server interface, it is a class
 * whose join and quit add and drop players.
 */
public class Server {
    private final Map<String, Player> online = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ServicesManager servicesManager = new ServicesManager();
    private final Console console = new Console();
    public volatile String version = "git-StandIn (MC: 1.12.2)";

    public synchronized Collection<Player> getOnlinePlayers() { return new ArrayList<>(online.values()); }

    /**
     * The holder argument is ignored here, while Bukkit records it as the inventory's holder.
     */
    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new Inventory(InventoryType.CHEST, size, title);
    }

    public Inventory createInventory(InventoryHolder holder, InventoryType type, String title) {
        return new Inventory(type, type.getDefaultSize(), title);
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ServicesManager getServicesManager() { return servicesManager; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public String getVersion() { return version; }

    public synchronized Player getPlayer(String name) {
        // Only an exact match on the lower-cased name, where Bukkit also accepts a unique name
        // prefix.
        return name == null ? null : online.get(name.toLowerCase(Locale.ROOT));
    }

    public synchronized OfflinePlayer getOfflinePlayer(UUID id) {
        for (Player player : online.values()) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return new Offline(id);
    }

    public synchronized OfflinePlayer getOfflinePlayer(String name) {
        Player player = getPlayer(name);
        return player != null ? player : new Offline(Player.offlineUniqueId(name));
    }

    public synchronized Player join(String name) {
        Player player = new Player(name);
        String key = name.toLowerCase(Locale.ROOT);
        online.remove(key);
        online.put(key, player);
        return player;
    }

    public synchronized void quit(String name) { online.remove(name.toLowerCase(Locale.ROOT)); }

    private record Offline(UUID id) implements OfflinePlayer {
        public UUID getUniqueId() { return id; }
    }

    public static class Console implements ConsoleCommandSender {
        public final List<String> messages = Collections.synchronizedList(new ArrayList<>());

        public void sendMessage(String message) {
            String line = "[console] " + message;
            System.out.println(line);
            messages.add(line);
        }

        public boolean hasPermission(String permission) { return true; }
        public String getName() { return "CONSOLE"; }
    }
}
