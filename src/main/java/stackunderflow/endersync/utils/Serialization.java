/*
 * Converts item stacks, inventories, potion effects and booleans to and from the strings held in
 * the sync modules' text columns. Each record is a ";"-separated list of key@value fields. Nested
 * lists are joined with "&" or "$". Display names, lore, enchantment lists and inventory contents
 * are Base64 encoded so an outer split stays aligned. Inventory strings nest item strings and
 * effect lists nest effect strings, so the item and effect codecs are the building blocks of the
 * larger ones. Decoders read fields by key, but type must come before skull owner and stored
 * enchantments.
 */
package stackunderflow.endersync.utils;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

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

import stackunderflow.endersync.Main;

public class Serialization {

    @SuppressWarnings("deprecation")
    public static String SerializeItemStack(ItemStack itemStack) {
        if (itemStack == null)
            return null;

        String serialized = "";
        // type
        serialized += "t@" + itemStack.getType().name();
        // amount
        serialized += ";a@" + Integer.toString(itemStack.getAmount());
        // durability
        serialized += ";du@" + Short.toString(itemStack.getDurability());
        // display name
        if (itemStack.getItemMeta().getDisplayName() != null && itemStack.getItemMeta().getDisplayName().length() > 0)
            serialized += ";dn@" + Base64.getEncoder().encodeToString(itemStack.getItemMeta().getDisplayName().getBytes());
        // lore
        if (itemStack.getItemMeta().getLore() != null) {
            // Each lore line is Base64 encoded and followed by "$", so two lines give
            // "l@<b64>$<b64>$". Base64 never produces "$", ";" or "@".
            serialized += ";l@";
            for (String loreString : itemStack.getItemMeta().getLore())
                serialized += Base64.getEncoder().encodeToString(loreString.getBytes()) + "$";
        }
        // head
        if (itemStack.getType().equals(Material.SKULL_ITEM)) {
            SkullMeta skullMeta = (SkullMeta) itemStack.getItemMeta();
            // The owner name is written raw, unlike the other text fields.
            if (skullMeta.hasOwner())
                serialized += ";so@" + skullMeta.getOwner();
        }
        // enchantments
        Map<Enchantment, Integer> itemEnchantments = itemStack.getEnchantments();
        if (itemEnchantments.size() > 0) {
            String serializedEnchantments = "";
            for (Map.Entry<Enchantment, Integer> enchantment : itemEnchantments.entrySet()) {
                // Entries look like "DAMAGE_ALL@5&". The whole list, including its trailing "&",
                // is Base64 encoded so its "@" and "&" cannot clash with the item or armor
                // separators.
                serializedEnchantments += enchantment.getKey().getName() + "@" + enchantment.getValue() + "&";
            }
            if (serializedEnchantments.endsWith(";"))
                serializedEnchantments = serializedEnchantments.substring(0, serializedEnchantments.length() - 1);

            serialized += ";e@" + Base64.getEncoder().encodeToString(serializedEnchantments.getBytes());
        }
        // enchanted book
        if (itemStack.getType().equals(Material.ENCHANTED_BOOK)) {
            // A book's stored enchantments live in its EnchantmentStorageMeta, not in
            // getEnchantments, so they get their own "es" field in the same entry format.
            EnchantmentStorageMeta enchantmentStorageMeta = (EnchantmentStorageMeta) itemStack.getItemMeta();
            Map<Enchantment, Integer> itemStoredEnchantments = enchantmentStorageMeta.getStoredEnchants();
            if (itemStoredEnchantments.size() > 0) {
                String serializedEnchantments = "";
                for (Map.Entry<Enchantment, Integer> enchantment : itemStoredEnchantments.entrySet())
                    serializedEnchantments += enchantment.getKey().getName() + "@" + enchantment.getValue() + "&";

                if (serializedEnchantments.endsWith(";"))
                    serializedEnchantments = serializedEnchantments.substring(0, serializedEnchantments.length() - 1);

                serialized += ";es@" + Base64.getEncoder().encodeToString(serializedEnchantments.getBytes());
            }
        }
        return serialized;
    }

    public static ItemStack DeserializeItemStack(String serializedString) {
        // The literal "null" marks an empty slot in armor and inventory strings.
        if (serializedString.equals("null"))
            return null;

        String[] parts;
        String[] data;

        // The stack starts as one dirt block and each recognised field overwrites part of it.
        // Unknown keys are skipped, and a string with no "t" field stays dirt.
        ItemStack itemStack = new ItemStack(Material.DIRT, 1);
        parts = serializedString.split(";");

        for (String part : parts) {
            data = part.split("@");
            // type
            if (data[0].equals("t")) {
                // Any exception while setting the type, such as from an unknown name, logs and
                // aborts the whole item with null.
                try {
                    Material type = Material.getMaterial(data[1]);
                    itemStack.setType(type);
                } catch (Exception e) {
                    Main.INSTANCE.logError("Could not get material: " + data[1]);
                    return null;
                }
            }
            // amount
            if (data[0].equals("a"))
                itemStack.setAmount(Integer.parseInt(data[1]));
            // durability
            if (data[0].equals("du"))
                itemStack.setDurability(Short.parseShort(data[1]));
            // display name
            if (data[0].equals("dn")) {
                String decodedName = new String(Base64.getDecoder().decode(data[1].getBytes()));
                ItemMeta itemMeta = itemStack.getItemMeta();
                itemMeta.setDisplayName(decodedName);
                itemStack.setItemMeta(itemMeta);
            }
            // lore
            if (data[0].equals("l")) {
                // The "$" is escaped because split takes a regex. The trailing "$" adds no empty
                // line, since split drops trailing empty strings.
                String[] encodedLoreLines = data[1].split("\\$");
                List<String> lore = new ArrayList<>();
                for (String encodedLoreLine : encodedLoreLines) {
                    String decodedLoreLine = new String(Base64.getDecoder().decode(encodedLoreLine.getBytes()));
                    lore.add(decodedLoreLine);
                }
                ItemMeta itemMeta = itemStack.getItemMeta();
                itemMeta.setLore(lore);
                itemStack.setItemMeta(itemMeta);
            }
            // head
            if (itemStack.getType().equals(Material.SKULL_ITEM) && data[0].equals("so")) {
                SkullMeta skullMeta = (SkullMeta) itemStack.getItemMeta();
                skullMeta.setOwner(data[1]);
                itemStack.setItemMeta(skullMeta);
            }
            // enchantments
            if (data[0].equals("e")) {
                String serializedEnchantments = new String(Base64.getDecoder().decode(data[1]));
                // The serializer's trailing "&" leaves no empty entry, because split drops
                // trailing empty strings. Each "NAME@level" entry is added unsafely, so levels
                // above the normal maximum are kept.
                String[] enchantments = serializedEnchantments.split("&");
                for (String enchantment : enchantments) {
                    String[] eData = enchantment.split("@");
                    itemStack.addUnsafeEnchantment(Enchantment.getByName(eData[0]), Integer.parseInt(eData[1]));
                }
            }
            // enchanted book
            if (data[0].equals("es")) {
                String serializedStoredEnchantments = new String(Base64.getDecoder().decode(data[1]));
                String[] enchantments = serializedStoredEnchantments.split("&");
                for (String enchantment : enchantments) {
                    String[] eData = enchantment.split("@");
                    // The cast needs the type already set to ENCHANTED_BOOK, which the earlier "t"
                    // field provides. The meta is re-read and written back for each entry.
                    EnchantmentStorageMeta meta = (EnchantmentStorageMeta) itemStack.getItemMeta();
                    meta.addStoredEnchant(Enchantment.getByName(eData[0]), Integer.parseInt(eData[1]), true);
                    itemStack.setItemMeta(meta);
                }
            }
        }
        return itemStack;
    }

    /**
     * Produces "s@size;t@title;c@<Base64>", where the Base64 holds one item string or "null" per
     * slot, joined by "&". A 3-slot inventory with one diamond in slot 0 encodes
     * "t@DIAMOND;a@1;du@0&null&null".
     */
    public static String SerializeInventory(Inventory inventory) {
        String serialized = "";
        // size
        serialized += "s@" + Integer.toString(inventory.getSize());
        // title
        serialized += ";t@" + inventory.getTitle();
        // content
        serialized += ";c@";
        String serializedContent = "";
        for (ItemStack itemStack : inventory.getContents()) {
            if (itemStack == null)
                serializedContent += "null&";
            else
                serializedContent += SerializeItemStack(itemStack) + "&";
        }
        if (serializedContent.endsWith("&"))
            serializedContent = serializedContent.substring(0, serializedContent.length() - 1);

        serialized += Base64.getEncoder().encodeToString(serializedContent.getBytes());

        return serialized;
    }

    /**
     * Rebuilds an inventory from SerializeInventory output and returns null when the string has
     * fewer than three ";" parts. Size defaults to 9 and title to "null" when their fields are
     * absent.
     */
    public static Inventory DeserializeInventory(String serializedString) {
        String[] parts;
        String[] data;
        parts = serializedString.split(";");
        if (parts.length < 3)
            return null;

        int size = 9;
        String title = "null";
        List<ItemStack> content = new ArrayList<>();

        for (String part : parts) {
            // The limit of 2 keeps any "@" inside the value, such as in a title, as part of the
            // value.
            data = part.split("@", 2);
            // size
            if (data[0].equals("s"))
                size = Integer.parseInt(data[1]);
            // title
            if (data[0].equals("t"))
                title = data[1];
            // content
            if (data[0].equals("c")) {
                String decodedItemStacks = new String(Base64.getDecoder().decode(data[1]));
                int i = 0;
                String[] itemStacksData = decodedItemStacks.split("&");
                // Entries are appended in order, so list index i matches slot i.
                // DeserializeItemStack turns a "null" entry into a null element, and that slot
                // stays empty below.
                for (String itemStackData : itemStacksData) {
                    if (itemStackData == "null")
                        content.set(i, null);
                    else
                        content.add(DeserializeItemStack(itemStackData));

                    i++;
                }
            }
        }
        // A null holder makes a standalone inventory. Only non-null elements are placed, each at
        // the index it held in the list.
        Inventory inventory = Bukkit.getServer().createInventory(null, size, title);
        int i = 0;
        for (ItemStack itemStack : content) {
            if (itemStack != null)
                inventory.setItem(i, itemStack);

            i++;
        }
        return inventory;
    }

    /**
     * Same as the three-argument form with no custom title, so the stored title is used.
     */
    public static Inventory DeserializeInventory(String serializedString, InventoryType type) {
        return DeserializeInventory(serializedString, type, null);
    }

    /**
     * Decodes the same way as the one-argument form, except that a non-null customTitle replaces
     * the stored title.
     */
    public static Inventory DeserializeInventory(String serializedString, String customTitle) {
        String[] parts;
        String[] data;
        parts = serializedString.split(";");
        if (parts.length < 3)
            return null;

        int size = 9;
        String title = customTitle;
        List<ItemStack> content = new ArrayList<>();

        for (String part : parts) {
            data = part.split("@", 2);
            // size
            if (data[0].equals("s"))
                size = Integer.parseInt(data[1]);
            // title
            if (data[0].equals("t") && customTitle == null)
                title = data[1];
            // content
            if (data[0].equals("c")) {
                String decodedItemStacks = new String(Base64.getDecoder().decode(data[1]));
                int i = 0;
                String[] itemStacksData = decodedItemStacks.split("&");
                for (String itemStackData : itemStacksData) {
                    if (itemStackData == "null")
                        content.set(i, null);
                    else
                        content.add(DeserializeItemStack(itemStackData));

                    i++;
                }
            }
        }
        Inventory inventory = Bukkit.getServer().createInventory(null, size, title);
        int i = 0;
        for (ItemStack itemStack : content) {
            if (itemStack != null)
                inventory.setItem(i, itemStack);

            i++;
        }
        return inventory;
    }

    /**
     * The inventory is created from the given InventoryType, so any stored "s" field is ignored. A
     * null customTitle keeps the stored title.
     */
    public static Inventory DeserializeInventory(String serializedString, InventoryType type, String customTitle) {
        String[] parts;
        String[] data;
        parts = serializedString.split(";");
        if (parts.length < 3)
            return null;

        String title = customTitle;
        List<ItemStack> content = new ArrayList<>();

        for (String part : parts) {
            data = part.split("@", 2);
            // title
            if (data[0].equals("t") && customTitle == null)
                title = data[1];
            // content
            if (data[0].equals("c")) {
                String decodedItemStacks = new String(Base64.getDecoder().decode(data[1]));
                int i = 0;
                String[] itemStacksData = decodedItemStacks.split("&");
                for (String itemStackData : itemStacksData) {
                    if (itemStackData == "null")
                        content.set(i, null);
                    else
                        content.add(DeserializeItemStack(itemStackData));

                    i++;
                }
            }
        }
        Inventory inventory = Bukkit.getServer().createInventory(null, type, title);
        int i = 0;
        for (ItemStack itemStack : content) {
            if (itemStack != null)
                inventory.setItem(i, itemStack);

            i++;
        }
        return inventory;
    }

    /**
     * Gives "t@NAME;a@amplifier;d@duration", e.g. "t@SPEED;a@1;d@200" for Speed II lasting 200
     * ticks.
     */
    public static String SerializePotionEffect(PotionEffect potionEffect) {
        String serialized = "t@";
        serialized += potionEffect.getType().getName();

        serialized += ";a@" + Integer.toString(potionEffect.getAmplifier());
        serialized += ";d@" + Integer.toString(potionEffect.getDuration());
        return serialized;
    }

    @SuppressWarnings("deprecation")
    public static PotionEffect DeserializePotionEffect(String serializedString) {
        String[] parts = serializedString.split(";");
        String[] data;

        // These defaults fill in missing fields. Fields are read by key, so it does not matter
        // that the string holds a before d while the constructor takes duration before amplifier.
        PotionEffectType type = PotionEffectType.SLOW;
        int amplifier = 0;
        int duration = 0;

        for (String part : parts) {
            data = part.split("@");
            if (data[0].equals("t")) {
                try {
                    // requireNonNull turns an unknown effect name into an exception, so null is
                    // returned after logging rather than building an effect with a null type.
                    type = Objects.requireNonNull(PotionEffectType.getByName(data[1]));
                } catch (Exception e) {
                    Main.INSTANCE.logError("Could not get PotionEffectType: " + data[1]);
                    e.printStackTrace();
                    return null;
                }
            }
            if (data[0].equals("d"))
                duration = Integer.parseInt(data[1]);

            if (data[0].equals("a"))
                amplifier = Integer.parseInt(data[1]);
        }
        return new PotionEffect(type, duration, amplifier);
    }

    /**
     * Joins effect strings with "&" and drops the last separator. An empty collection gives an
     * empty string.
     */
    public static String SerializePotionEffects(Collection<PotionEffect> potionEffects) {
        String serialized = "";

        for (PotionEffect potionEffect : potionEffects)
            serialized += SerializePotionEffect(potionEffect) + "&";

        if (serialized.endsWith("&"))
            serialized = serialized.substring(0, serialized.length() - 1);
        return serialized;
    }

    public static ArrayList<PotionEffect> DeserializePotionEffects(String serializedString) {
        // An empty string means no effects. Without this check, split would give one empty entry
        // that decodes to the default slowness effect.
        if(serializedString.equals(""))
            return new ArrayList<>();

        ArrayList<PotionEffect> potionEffects = new ArrayList<>();

        for (String serializedPotionEffect : serializedString.split("&")) {
            PotionEffect potionEffect = DeserializePotionEffect(serializedPotionEffect);
            // One bad entry discards the whole list rather than returning a partial one.
            if(potionEffect == null)
                return null;
            potionEffects.add(potionEffect);
        }
        return potionEffects;
    }

    /**
     * Maps true to 1 and false to 0, values DeserializeBoolean reads back.
     */
    public static int SerializeBoolean(boolean bool) {
        if (bool) return 1;
        else return 0;
    }

    /**
     * An Integer is true only when it is 1, and a Boolean is returned as is. Any other type gives
     * false, and a null argument throws NullPointerException from getClass.
     */
    public static boolean DeserializeBoolean(Object bool) {
        if (bool.getClass() == Integer.class) {
            return (int) bool == 1;
        } else if(bool.getClass() == Boolean.class) {
            return (boolean) bool;
        }
        return false;
    }
}
