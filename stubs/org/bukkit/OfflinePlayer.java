// Stand-in of org.bukkit.OfflinePlayer (not the real API)
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();
}
