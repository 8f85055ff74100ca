/*
 * Checks that Serialization's string encodings give back items, inventories and potion effects,
 * and that malformed input yields null. Each check encodes with one method and decodes with its
 * counterpart, then compares the fields that have to survive.
 */
package stackunderflow.endersync;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import stackunderflow.endersync.utils.Serialization;

class SerializationTest extends StandInTestBase {

    /**
     * Encodes the item to a string and decodes it again, so each assertion shows which item data
     * survives the trip.
     */
    static ItemStack roundTrip(ItemStack item) {
        return Serialization.DeserializeItemStack(Serialization.SerializeItemStack(item));
    }

    @Test
    void itemsKeepNameLoreEnchantmentsSkullOwnerAndStoredEnchantments() {
        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD, 1);
        ItemMeta meta = sword.getItemMeta();
        // The name holds ';', '@' and '&', which the encoded strings in these tests also use, so
        // it checks that such characters in text survive.
        meta.setDisplayName("Blade; of @ the & end");
        meta.setLore(List.of("first", "second"));
        sword.setItemMeta(meta);
        sword.setDurability((short) 5);
        sword.addEnchantment(Enchantment.DAMAGE_ALL, 3);
        sword.addEnchantment(Enchantment.DURABILITY, 2);
        ItemStack back = roundTrip(sword);
        assertEquals(Material.DIAMOND_SWORD, back.getType());
        assertEquals(5, back.getDurability());
        assertEquals("Blade; of @ the & end", back.getItemMeta().getDisplayName());
        assertEquals(List.of("first", "second"), back.getItemMeta().getLore());
        assertEquals(Map.of(Enchantment.DAMAGE_ALL, 3, Enchantment.DURABILITY, 2), back.getEnchantments());
        ItemStack sharp = new ItemStack(Material.DIAMOND_SWORD, 1);
        // addUnsafeEnchantment allows level 10, above sharpness's normal maximum of 5, and the
        // level must come back unchanged.
        sharp.addUnsafeEnchantment(Enchantment.DAMAGE_ALL, 10);
        assertEquals(Map.of(Enchantment.DAMAGE_ALL, 10), roundTrip(sharp).getEnchantments());

        ItemStack skull = new ItemStack(Material.SKULL_ITEM, 2);
        SkullMeta skullMeta = (SkullMeta) skull.getItemMeta();
        skullMeta.setOwner("Steve");
        skull.setItemMeta(skullMeta);
        assertEquals("Steve", ((SkullMeta) roundTrip(skull).getItemMeta()).getOwner());
        // The amount of 2 must survive along with the owner.
        assertEquals(2, roundTrip(skull).getAmount());

        ItemStack book = new ItemStack(Material.ENCHANTED_BOOK, 1);
        EnchantmentStorageMeta bookMeta = (EnchantmentStorageMeta) book.getItemMeta();
        // Stored enchantments sit in the book's meta, not on the item, so they need their own
        // check; true lifts the level limit for level 7.
        bookMeta.addStoredEnchant(Enchantment.PROTECTION_ENVIRONMENTAL, 7, true);
        book.setItemMeta(bookMeta);
        assertEquals(Map.of(Enchantment.PROTECTION_ENVIRONMENTAL, 7), ((EnchantmentStorageMeta) roundTrip(book).getItemMeta()).getStoredEnchants());
    }

    @Test
    void inventoriesKeepSlotsAndEffectsRoundTrip() {
        // An ender chest has 27 slots, so slot 26 is the last one, and the decoded size must stay
        // 27.
        Inventory chest = Bukkit.getServer().createInventory(null, InventoryType.ENDER_CHEST, "Chest");
        chest.setItem(2, new ItemStack(Material.ARROW, 16));
        chest.setItem(26, new ItemStack(Material.STONE, 1));
        String serialized = Serialization.SerializeInventory(chest);

        // Slot 0 was never set and must decode as empty, not as an item.
        Inventory back = Serialization.DeserializeInventory(serialized);
        assertEquals(27, back.getSize());
        assertEquals("Chest", back.getTitle());
        assertNull(back.getItem(0));
        assertEquals(16, back.getItem(2).getAmount());
        assertEquals(Material.STONE, back.getItem(26).getType());
        // These overloads replace the stored title or set the inventory type when decoding.
        assertEquals("Other", Serialization.DeserializeInventory(serialized, "Other").getTitle());
        assertEquals(InventoryType.ENDER_CHEST, Serialization.DeserializeInventory(serialized, InventoryType.ENDER_CHEST).getType());

        List<PotionEffect> effects = Serialization.DeserializePotionEffects(Serialization.SerializePotionEffects(List.of(
                new PotionEffect(PotionEffectType.SPEED, 600, 1), new PotionEffect(PotionEffectType.REGENERATION, 40, 0))));
        assertEquals(2, effects.size());
        // Order is kept: SPEED comes back first and REGENERATION second, with duration and
        // amplifier intact.
        assertEquals(PotionEffectType.REGENERATION, effects.get(1).getType());
        assertEquals(600, effects.get(0).getDuration());
        assertEquals(1, effects.get(0).getAmplifier());
        // An empty string decodes to an empty list, not null.
        assertTrue(Serialization.DeserializePotionEffects("").isEmpty());
    }

    @Test
    void brokenRecordsGiveNothing() {
        // Each of these malformed or null inputs returns null instead of throwing.
        assertNull(Serialization.DeserializeInventory("s@9;t@Short"));
        assertNull(Serialization.DeserializeItemStack("t@NO_SUCH_MATERIAL;a@1"));
        assertNull(Serialization.DeserializeItemStack("null"));
        assertNull(Serialization.SerializeItemStack(null));
    }
}
