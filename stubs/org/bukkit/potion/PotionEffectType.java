// Stand-in of org.bukkit.potion.PotionEffectType (not the real API)
package org.bukkit.potion;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Defines only three types, so getByName finds no other Bukkit name.
 */
public class PotionEffectType {
    private static final Map<String, PotionEffectType> BY_NAME = new ConcurrentHashMap<>();

    public static final PotionEffectType SLOW = new PotionEffectType("SLOW");
    public static final PotionEffectType SPEED = new PotionEffectType("SPEED");
    public static final PotionEffectType REGENERATION = new PotionEffectType("REGENERATION");

    private final String name;

    private PotionEffectType(String name) {
        this.name = name;
        BY_NAME.put(name, this);
    }

    public String getName() { return name; }
    public static PotionEffectType getByName(String name) { return name == null ? null : BY_NAME.get(name); }
    public String toString() { return name; }
}
