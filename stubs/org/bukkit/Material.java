// Stand-in of org.bukkit.Material (not the real API)
package org.bukkit;

/**
 * Only eleven materials exist, unlike Bukkit's full set.
 */
public enum Material {
    DIRT, STONE, APPLE, ARROW, DIAMOND_SWORD, DIAMOND_HELMET, DIAMOND_CHESTPLATE, DIAMOND_LEGGINGS,
    DIAMOND_BOOTS, SKULL_ITEM, ENCHANTED_BOOK;

    public static Material getMaterial(String name) {
        if (name == null) {
            return null;
        }
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
