// Stand-in of org.bukkit.inventory.ItemStack (not the real API)
package org.bukkit.inventory;

import java.util.*;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private Material type;
    private int amount;
    private short durability;
    private StandInMeta meta = new StandInMeta();
    private final Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();

    public ItemStack(Material type, int amount) {
        setType(type);
        this.amount = amount;
    }

    public Material getType() { return type; }

    public void setType(Material type) {
        if (type == null) {
            throw new IllegalArgumentException("Material cannot be null");
        }
        this.type = type;
    }

    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public short getDurability() { return durability; }
    public void setDurability(short durability) { this.durability = durability; }
    /**
     * Every item's meta is one class that is both skull and enchantment-storage meta, so casts
     * Bukkit would reject for a material succeed here.
     */
    public ItemMeta getItemMeta() { return meta.copy(); }

    /**
     * A null meta fails on the cast here, where Bukkit clears the meta.
     */
    public void setItemMeta(ItemMeta itemMeta) { meta = ((StandInMeta) itemMeta).copy(); }

    public Map<Enchantment, Integer> getEnchantments() { return new LinkedHashMap<>(enchantments); }

    public void addEnchantment(Enchantment enchantment, int level) {
        if (enchantment != null && (level < 1 || level > enchantment.getMaxLevel())) {
            throw new IllegalArgumentException("Enchantment level is either too low or too high");
        }
        addUnsafeEnchantment(enchantment, level);
    }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        if (enchantment == null) {
            throw new IllegalArgumentException("Enchantment cannot be null");
        }
        enchantments.put(enchantment, level);
    }

    public String toString() {
        List<String> parts = new ArrayList<>();
        addPart(parts, "durability", durability == 0 ? null : durability);
        addPart(parts, "name", meta.displayName);
        addPart(parts, "lore", meta.lore);
        addPart(parts, "owner", meta.owner);
        addPart(parts, "ench", enchantments.isEmpty() ? null : enchantments);
        addPart(parts, "stored", meta.stored.isEmpty() ? null : meta.stored);
        return type + " x" + amount + (parts.isEmpty() ? "" : " {" + String.join(", ", parts) + "}");
    }

    private static void addPart(List<String> parts, String key, Object value) {
        if (value != null) {
            parts.add(key + "=" + value);
        }
    }
}
