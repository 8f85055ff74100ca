// Stand-in of org.bukkit.enchantments.Enchantment (not the real API)
package org.bukkit.enchantments;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Only three enchantments are defined, so getByName gives null for every other Bukkit name.
 */
public class Enchantment {
    private static final Map<String, Enchantment> BY_NAME = new ConcurrentHashMap<>();

    public static final Enchantment DURABILITY = new Enchantment("DURABILITY", 3);
    public static final Enchantment DAMAGE_ALL = new Enchantment("DAMAGE_ALL", 5);
    public static final Enchantment PROTECTION_ENVIRONMENTAL = new Enchantment("PROTECTION_ENVIRONMENTAL", 4);

    private final String name;
    private final int maxLevel;

    private Enchantment(String name, int maxLevel) {
        this.name = name;
        this.maxLevel = maxLevel;
        BY_NAME.put(name, this);
    }

    public String getName() { return name; }
    public int getMaxLevel() { return maxLevel; }
    public static Enchantment getByName(String name) { return name == null ? null : BY_NAME.get(name); }
    public String toString() { return name; }
}
