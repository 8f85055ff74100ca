/*
 * Syncs a player's active potion effects through the "potion_effects" table as one encoded string.
 * Sync replaces the live effects with the stored set, and an empty row is first filled from the
 * live player.
 */
package stackunderflow.endersync.modules;

import java.util.ArrayList;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;

import stackunderflow.endersync.Main;
import stackunderflow.endersync.database.mysql.Row;
import stackunderflow.endersync.utils.Serialization;

public class PotionEffectsSyncModule extends SyncModule {

    public PotionEffectsSyncModule() {
        super("potion_effects");
        getTableManager().addColumn("player_uuid", "VARCHAR(36) NOT NULL UNIQUE");
        getTableManager().addColumn("player_name", "VARCHAR(16) NOT NULL");
        getTableManager().addColumn("effects_encoded", "TEXT NOT NULL");
        finishModuleInit();
    }

    @Override
    public boolean onPlayerSync(Row row, Player player) {
        if (row.isEmptyIgnorePlayerData()) {
            onPlayerSave(row, player);
            return true;
        }

        ArrayList<PotionEffect> potionEffects = Serialization.DeserializePotionEffects((String) row.get("effects_encoded"));
        // One unreadable effect voids the whole list, and returning false leaves the player's
        // current effects in place.
        if(potionEffects == null) {
            Main.INSTANCE.logError("Could not deserialize potionEffects!");
            return false;
        }

        // Every live effect is cleared first, so an effect missing from the stored set does not
        // survive the sync.
        for (PotionEffect effect : player.getActivePotionEffects())
            player.removePotionEffect(effect.getType());

        for(PotionEffect potionEffect : potionEffects)
            potionEffect.apply(player);
        return true;
    }

    @Override
    public boolean onPlayerSave(Row row, Player player) {
        // Having no active effects encodes as an empty string, which DeserializePotionEffects
        // reads back as an empty list.
        row.set("effects_encoded", Serialization.SerializePotionEffects(player.getActivePotionEffects()));
        row.update();
        return true;
    }
}
