// Stand-in of org.bukkit.Sound (not the real API)
package org.bukkit;

public enum Sound {
    ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_PLAYER_LEVELUP, ENTITY_ITEM_BREAK
}
