package stackunderflow.endersync.utils;

import org.bukkit.Bukkit;
import org.bukkit.Sound;

public class SoundUtil {

    /**
     * On servers whose version string names Minecraft 1.7 or 1.8, as in "(MC: 1.8.8)", three newer
     * names map to older enum names. Any other name must match the running Sound enum, or valueOf throws
     * IllegalArgumentException.
     */
    public static Sound getSound(String soundName) {
        boolean legacy = false;
        if (Bukkit.getVersion().contains("MC: 1.7") || Bukkit.getVersion().contains("MC: 1.8"))
            legacy = true;

        if(soundName.equals("ENTITY_EXPERIENCE_ORB_PICKUP") && legacy) {
            return Sound.valueOf("ORB_PICKUP");
        } else if(soundName.equals("ENTITY_PLAYER_LEVELUP") && legacy) {
            return Sound.valueOf("LEVEL_UP");
        } else if(soundName.contains("ENTITY_ITEM_BREAK") && legacy) {
            return Sound.valueOf("ITEM_BREAK");
        }

        return Sound.valueOf(soundName);
    }
}
