// Stand-in of org.bukkit.entity.HumanEntity (not the real API)
package org.bukkit.entity;

public interface HumanEntity extends LivingEntity {
    String getName();
}
