// Stand-in of org.bukkit.inventory.Inventory (not the real API)
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.event.inventory.InventoryType;

public class Inventory {
    private final InventoryType type;
    private final String title;
    private final ItemStack[] items;

    public Inventory(InventoryType type, int size, String title) {
        this.type = type;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public InventoryType getType() { return type; }
    public int getSize() { return items.length; }
    public String getTitle() { return title; }
    public synchronized ItemStack[] getContents() { return items.clone(); }

    public synchronized void setContents(ItemStack[] contents) {
        Arrays.fill(items, null);
        // Items beyond the size are dropped silently, while Bukkit throws IllegalArgumentException
        // when contents are longer.
        System.arraycopy(contents, 0, items, 0, Math.min(contents.length, items.length));
    }

    public synchronized void setItem(int index, ItemStack item) { items[index] = item; }
    public synchronized ItemStack getItem(int index) { return items[index]; }
}
