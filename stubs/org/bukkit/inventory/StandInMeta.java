// Stand-in of the item meta of every item (not the real API)
package org.bukkit.inventory;

import java.util.*;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.SkullMeta;

class StandInMeta implements SkullMeta, EnchantmentStorageMeta {
    String displayName;
    List<String> lore;
    String owner;
    final Map<Enchantment, Integer> stored = new LinkedHashMap<>();

    StandInMeta copy() {
        StandInMeta copy = new StandInMeta();
        copy.displayName = displayName;
        copy.lore = lore == null ? null : new ArrayList<>(lore);
        copy.owner = owner;
        copy.stored.putAll(stored);
        return copy;
    }

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { displayName = name; }
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
    public boolean hasOwner() { return owner != null; }
    public String getOwner() { return owner; }

    public boolean setOwner(String owner) {
        this.owner = owner;
        return true;
    }

    public Map<Enchantment, Integer> getStoredEnchants() { return new LinkedHashMap<>(stored); }

    /**
     * The ignoreLevelRestriction flag is ignored and any level is stored, while Bukkit refuses
     * out-of-range levels and returns false unless the flag is set.
     */
    public boolean addStoredEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        if (enchantment == null) {
            throw new IllegalArgumentException("Enchantment cannot be null");
        }
        Integer old = stored.put(enchantment, level);
        return old == null || old != level;
    }
}
