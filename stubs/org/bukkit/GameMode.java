// Stand-in of org.bukkit.GameMode (not the real API)
package org.bukkit;

public enum GameMode {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
