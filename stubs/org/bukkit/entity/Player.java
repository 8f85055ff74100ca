// Stand-in of org.bukkit.entity.Player (not the real API)
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.*;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Prints each message and sound and keeps it in messages, with game state in plain fields;
 * Bukkit's Player is an interface, not a class built from a name.
 */
public class Player implements HumanEntity, CommandSender, OfflinePlayer {
    public final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    private final String name;
    private final UUID uniqueId;
    private final Location location = new Location();
    private final PlayerInventory inventory = new PlayerInventory();
    private final Inventory enderChest = new Inventory(InventoryType.ENDER_CHEST, 27, "Ender Chest");
    private final Set<String> permissions = ConcurrentHashMap.newKeySet();
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private volatile boolean op;
    private volatile GameMode gameMode = GameMode.SURVIVAL;
    private volatile float exp;
    private volatile int level;
    private volatile int totalExperience;
    private volatile int foodLevel = 20;
    private volatile Inventory openInventory;

    public Player(String name) {
        this.name = name;
        this.uniqueId = offlineUniqueId(name);
    }

    /** The UUID that an offline-mode server gives the name. */
    public static UUID offlineUniqueId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private void print(String text) {
        String line = "[" + name + "] " + text;
        System.out.println(line);
        messages.add(line);
    }

    public UUID getUniqueId() { return uniqueId; }
    public String getName() { return name; }
    public Location getLocation() { return location; }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        print("sound " + sound + " " + volume + " " + pitch);
    }

    public void kickPlayer(String reason) {
        print("kicked: " + reason);
        // Kicking also drops the player from the server's online map, but only while that entry is
        // still this object.
        if (Bukkit.getServer().getPlayer(name) == this) {
            Bukkit.getServer().quit(name);
        }
    }

    public void sendMessage(String message) { print(message); }
    public boolean hasPermission(String permission) { return op || permissions.contains(permission); }
    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    public void addPermission(String permission) { permissions.add(permission); }
    public PlayerInventory getInventory() { return inventory; }
    public Inventory getEnderChest() { return enderChest; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }
    public float getExp() { return exp; }
    public void setExp(float exp) { this.exp = exp; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public int getTotalExperience() { return totalExperience; }
    public void setTotalExperience(int totalExperience) { this.totalExperience = totalExperience; }
    /**
     * Only the total grows here, while Bukkit also raises the level and the bar.
     */
    public synchronized void giveExp(int amount) { totalExperience += amount; }
    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }

    public Collection<PotionEffect> getActivePotionEffects() {
        synchronized (effects) {
            return new ArrayList<>(effects.values());
        }
    }

    public void removePotionEffect(PotionEffectType type) {
        synchronized (effects) {
            effects.remove(type);
        }
    }

    public boolean addPotionEffect(PotionEffect effect) {
        synchronized (effects) {
            effects.put(effect.getType(), effect);
        }
        return true;
    }

    public void openInventory(Inventory inventory) { openInventory = inventory; }
    public Inventory getOpenInventory() { return openInventory; }
    public void closeInventory() { openInventory = null; }
}
