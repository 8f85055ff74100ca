/*
 * Keeps a player's four armor slots in the "armor" table as one encoded string. The constructor
 * declares the columns before finishModuleInit. onPlayerSave packs helmet, chestplate, leggings
 * and boots into that string and writes the row. onPlayerSync reads it back and overwrites the
 * slots, or saves instead when the row holds no data yet, so the first sync seeds the table from
 * the live player.
 */
package stackunderflow.endersync.modules;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.inventory.PlayerInventory;

import stackunderflow.endersync.Main;
import stackunderflow.endersync.database.mysql.Row;
import stackunderflow.endersync.utils.Serialization;

public class ArmorSyncModule extends SyncModule {

    public ArmorSyncModule() {
        super("armor");
        getTableManager().addColumn("player_uuid", "VARCHAR(36) NOT NULL UNIQUE");
        getTableManager().addColumn("player_name", "VARCHAR(16) NOT NULL");
        getTableManager().addColumn("armor_encoded", "TEXT NOT NULL");
        finishModuleInit();
    }

    @Override
    public boolean onPlayerSync(Row row, Player player) {
        // A row with nothing beyond the player columns has no stored armor, so the live armor is
        // written rather than the slots being cleared.
        if (row.isEmptyIgnorePlayerData()) {
            onPlayerSave(row, player);
            return true;
        }

        String serialized = (String) row.get("armor_encoded");
        if (serialized.length() > 0 && !serialized.equals("")) {
            // Fields are helmet, chestplate, leggings, boots in that order, matching the join in
            // onPlayerSave. A "null" field deserializes to null and empties the slot.
            String[] parts = serialized.split("&");

            player.getInventory().setHelmet(Serialization.DeserializeItemStack(parts[0]));
            player.getInventory().setChestplate(Serialization.DeserializeItemStack(parts[1]));
            player.getInventory().setLeggings(Serialization.DeserializeItemStack(parts[2]));
            player.getInventory().setBoots(Serialization.DeserializeItemStack(parts[3]));
        }
        return true;
    }

    @Override
    public boolean onPlayerSave(Row row, Player player) {
        // Unless the config allows it, armor worn in creative mode is not saved and the stored row
        // stays as it was.
        if (!Main.INSTANCE.getConfig().getBoolean("plugin.features.saveInventoryWhenInCreative.enabled"))
            if (player.getGameMode().equals(GameMode.CREATIVE))
                return true;

        PlayerInventory inv = player.getInventory();
        // Empty slots stay as the literal "null", which DeserializeItemStack maps back to null.
        String serializedHelmet = "null", serializedChestplate = "null", serializedLeggings = "null", serializedBoots = "null";
        if (inv.getHelmet() != null)
            serializedHelmet = Serialization.SerializeItemStack(inv.getHelmet());
        if (inv.getChestplate() != null)
            serializedChestplate = Serialization.SerializeItemStack(inv.getChestplate());
        if (inv.getLeggings() != null)
            serializedLeggings = Serialization.SerializeItemStack(inv.getLeggings());
        if (inv.getBoots() != null)
            serializedBoots = Serialization.SerializeItemStack(inv.getBoots());

        // Item strings hold no raw "&" because their enchantment lists are Base64 encoded, so a
        // split on "&" yields exactly four fields, e.g.
        // "null&t@IRON_CHESTPLATE;a@1;du@0&null&null".
        String serialized = serializedHelmet + "&" + serializedChestplate + "&" + serializedLeggings + "&" + serializedBoots;
        row.set("armor_encoded", serialized);

        row.update();
        return true;
    }
}
