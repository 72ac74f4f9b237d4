/*
 * Loads a JSON array of hat definitions once, when the class is first initialised, into three
 * static collections: by lower-cased id, by numeric cmd, and in file order. Lookups by id, lookups
 * by cmd and random picks all read these collections, and nothing removes entries after loading.
 * createHatStack turns an entry into a stack that carries its cmd number, a styled name and three
 * lore lines, and isHat recognises such stacks. If the file is missing or parsing fails, the
 * collections stay empty or partly filled, and lookups return null or false.
 */
package net.dallavio.weapontu.cosmetics;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.client.resource.EncryptedAssetPack;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_9280;
import net.minecraft.class_9290;
import net.minecraft.class_9300;
import net.minecraft.class_9334;

public final class HatManager {

    /**
     * The id is always lower-cased by loadHats. getDisplayName builds its text from the key
     * "hat.weapontu." + id + ".name" together with the display string.
     */
    public record HatEntry(String id, int cmd, String display, String model) {
        public class_2561 getDisplayName() {
            return class_2561.method_48321("hat.weapontu." + id + ".name", display);
        }
    }

    /**
     * Insertion order follows the file. A duplicate id overwrites the earlier entry here, while
     * ALL_HATS keeps both, so getAllHatIds and getAllHats can differ in size.
     */
    private static final Map<String, HatEntry> HATS_BY_ID = new LinkedHashMap<>();
    /**
     * When two entries share a cmd value, the later one in the file wins.
     */
    private static final Map<Integer, HatEntry> HATS_BY_CMD = new HashMap<>();
    private static final List<HatEntry> ALL_HATS = new ArrayList<>();
    private static final Random RANDOM = new Random();

    static {
        loadHats();
    }

    /**
     * Has no effect of its own. Calling it forces the static block above to run the first time the
     * class is touched, so the hats load before they are first used.
     */
    public static void init() {
        // Trigger static initializer
    }

    private static void loadHats() {
        InputStream stream = HatManager.class.getResourceAsStream("/assets/weapontu/hats.json");
        // The classpath resource is tried first. The asset pack is asked only when that is absent,
        // using the path without the leading slash.
        if (stream == null) stream = EncryptedAssetPack.openFileStream("assets/weapontu/hats.json");
        if (stream == null) {
            System.err.println("[WeaponTu] hats.json not found in resources!");
            return;
        }
        // try-with-resources closes whichever stream was opened, including when parsing throws.
        try (InputStream in = stream) {
            JsonArray array = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
            for (JsonElement element : array) {
                JsonObject obj = element.getAsJsonObject();
                // Lower-casing with Locale.ROOT makes ids match getHat's lower-cased lookups,
                // whatever case the file uses and whatever the default locale is.
                String id = obj.get("id").getAsString().toLowerCase(Locale.ROOT);
                // Every object needs all four fields. A missing one makes get return null and the
                // getter throw, which the catch below reports; entries read before the failing one
                // stay loaded.
                int cmd = obj.get("cmd").getAsInt();
                String display = obj.get("display").getAsString();
                String model = obj.get("model").getAsString();

                HatEntry entry = new HatEntry(id, cmd, display, model);
                HATS_BY_ID.put(id, entry);
                HATS_BY_CMD.put(cmd, entry);
                ALL_HATS.add(entry);
            }
            System.out.println("[WeaponTu] Successfully loaded " + ALL_HATS.size() + " 3D hats from Hoplite!");
        } catch (Exception e) {
            System.err.println("[WeaponTu] Error loading hats: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static HatEntry getHatByCmd(int cmd) {
        return HATS_BY_CMD.get(cmd);
    }

    /**
     * The two mod items always count as hats. Any other item must be the specific base item and
     * carry the numbered component.
     */
    public static boolean isHat(class_1799 stack) {
        if (stack == null || stack.method_7960()) return false;
        if (stack.method_31574(ModItems.ELDER_EYE_OF_POSSESSION)) return true;
        if (stack.method_31574(ModItems.AXOLOT_HELM)) return true;
        if (!stack.method_31574(class_1802.field_8805)) return false;
        
        class_9280 cmdComponent = stack.method_57824(class_9334.field_49637);
        if (cmdComponent == null) return false;
        
        // This is true for any positive cmd, even one with no entry, and also for a registered cmd
        // of zero or below. For example, an unregistered 5 gives true and an unregistered -1 gives
        // false.
        return HATS_BY_CMD.containsKey(cmdComponent.comp_2382()) || cmdComponent.comp_2382() > 0;
    }

    public static HatEntry getHat(String nameOrId) {
        if (nameOrId == null) return null;
        // Example: " Hat_Witch " becomes "hat_witch" and then "witch". Only one leading "hat_" is
        // stripped.
        String clean = nameOrId.toLowerCase(Locale.ROOT).trim();
        if (clean.startsWith("hat_")) {
            clean = clean.substring(4);
        }
        return HATS_BY_ID.get(clean);
    }

    public static Set<String> getAllHatIds() {
        return Collections.unmodifiableSet(HATS_BY_ID.keySet());
    }

    public static List<HatEntry> getAllHats() {
        return Collections.unmodifiableList(ALL_HATS);
    }

    public static HatEntry getRandomHat() {
        // Returns null when nothing loaded, since nextInt would throw on a bound of zero.
        if (ALL_HATS.isEmpty()) return null;
        return ALL_HATS.get(RANDOM.nextInt(ALL_HATS.size()));
    }

    public static class_1799 createHatStack(HatEntry hat) {
        // A null hat yields the shared empty-stack constant rather than a new stack.
        if (hat == null) return class_1799.field_8037;
        class_1799 stack = new class_1799(class_1802.field_8805);
        stack.method_57379(class_9334.field_49637, new class_9280(hat.cmd()));
        stack.method_57379(class_9334.field_49630, new class_9300(true));
        
        // Set custom name
        stack.method_57379(class_9334.field_49631, hat.getDisplayName().method_27661()
                .method_27694(s -> s.method_10977(class_124.field_1065).method_10978(false).method_10982(true)));
        
        // Add descriptive lore
        List<class_2561> loreLines = new ArrayList<>();
        loreLines.add(class_2561.method_43471("item.weapontu.hat.title").method_27694(s -> s.method_10977(class_124.field_1054).method_10978(false)));
        // The lore shows the id as "hat_" + id, which getHat accepts back by stripping that
        // prefix.
        loreLines.add(class_2561.method_43469("item.weapontu.hat.id", "hat_" + hat.id()).method_27694(s -> s.method_10977(class_124.field_1063).method_10978(false)));
        loreLines.add(class_2561.method_43471("item.weapontu.hat.durability_unbreakable").method_27694(s -> s.method_10977(class_124.field_1075).method_10978(false)));
        
        stack.method_57379(class_9334.field_49632, new class_9290(loreLines));
        
        return stack;
    }
}
