// Stand-in of org.bukkit.inventory.meta.SkullMeta (not the real API)
package org.bukkit.inventory.meta;

public interface SkullMeta extends ItemMeta {
    boolean hasOwner();

    String getOwner();

    boolean setOwner(String owner);
}
