// Stand-in of org.bukkit.inventory.PlayerInventory (not the real API)
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

/**
 * Keeps armor in four fields apart from its 36 slots, so getContents and setContents never touch
 * armor, unlike Bukkit, whose contents include it.
 */
public class PlayerInventory extends Inventory {
    private volatile ItemStack helmet;
    private volatile ItemStack chestplate;
    private volatile ItemStack leggings;
    private volatile ItemStack boots;

    public PlayerInventory() { super(InventoryType.PLAYER, 36, "Player"); }
    public ItemStack getHelmet() { return helmet; }
    public void setHelmet(ItemStack helmet) { this.helmet = helmet; }
    public ItemStack getChestplate() { return chestplate; }
    public void setChestplate(ItemStack chestplate) { this.chestplate = chestplate; }
    public ItemStack getLeggings() { return leggings; }
    public void setLeggings(ItemStack leggings) { this.leggings = leggings; }
    public ItemStack getBoots() { return boots; }
    public void setBoots(ItemStack boots) { this.boots = boots; }
}
