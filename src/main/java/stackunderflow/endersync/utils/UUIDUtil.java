package stackunderflow.endersync.utils;

import java.util.UUID;

import org.bukkit.Bukkit;

public class UUIDUtil {

    /**
     * Gets the UUID that the server gives the player of this name.
     */
    @SuppressWarnings("deprecation")
    public static UUID getUUID(String name) {
        return Bukkit.getOfflinePlayer(name).getUniqueId();
    }
}
