/*
 * Persists, per class_3218 world, three things: which region coordinates have had a ruin recorded,
 * each region's center position, and which ruin keys have been triggered. get fetches or creates
 * the single instance stored under KEY. recordRuin and markTriggered change it and call method_80.
 * method_75 and fromNbt turn the three collections into and out of three NBT lists.
 */
package net.dallavio.weapontu;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_18;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_26;
import net.minecraft.class_3218;
import net.minecraft.class_7225;

/**
 * Tracks which regions have had a blaze ruin generated so we
 * don't regenerate it after world reloads.
 */
public class BlazeRuinState extends class_18 {
    /**
     * Name the instance is stored under; changing it makes previously saved data unreachable.
     */
    private static final String KEY = "weapontu_blaze_ruin_state";

    // set of region identifiers "regX:regZ" already processed
    private final Set<String> generatedRegions = new HashSet<>();

    // mapping from "regX:regZ" to the ruin center position
    private final Map<String, class_2338> ruinCenters = new HashMap<>();

    // tracks which ruins have been triggered
    private final Set<String> triggeredRuins = new HashSet<>();

    /**
     * Pairs the empty constructor, for a world with no saved data, with fromNbt for loading.
     */
    public static BlazeRuinState get(class_3218 world) {
        class_26 manager = world.method_17983();
        return manager.method_17924(
                new class_18.class_8645<>(BlazeRuinState::new, BlazeRuinState::fromNbt, null),
                KEY);
    }

    public boolean isRegionGenerated(int regX, int regZ) {
        // Region keys are the two ints joined by a colon, so regX -2 and regZ 5 give "-2:5".
        // recordRuin builds keys the same way, so lookups match.
        return generatedRegions.contains(regX + ":" + regZ);
    }

    /**
     * Recording the same region again overwrites its stored center with the new one.
     */
    public void recordRuin(int regX, int regZ, class_2338 center) {
        String key = regX + ":" + regZ;
        generatedRegions.add(key);
        ruinCenters.put(key, center);
        method_80();
    }

    /**
     * Check if this ruin has already been triggered.
     */
    public boolean isTriggered(String ruinKey) {
        // Ruin keys are whatever strings callers pass; nothing here ties them to the region key
        // format.
        return triggeredRuins.contains(ruinKey);
    }

    /**
     * Mark this ruin as triggered.
     */
    public void markTriggered(String ruinKey) {
        triggeredRuins.add(ruinKey);
        method_80();
    }

    /**
     * Returns the live map, not a copy. A caller's edits change the state directly, but no
     * method_80 call follows them.
     */
    public Map<String, class_2338> getRuinCenters() { return ruinCenters; }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
        // List order follows set iteration and carries no meaning; on load the entries go back
        // into sets.
        class_2499 genList = new class_2499();
        for (String reg : generatedRegions) {
            genList.add(class_2519.method_23256(reg));
        }
        nbt.method_10566("generated", genList);
        
        // Save ruin centers
        class_2499 centerList = new class_2499();
        for (Map.Entry<String, class_2338> e : ruinCenters.entrySet()) {
            // Each center is stored as its key plus three int coordinates.
            class_2487 c = new class_2487();
            c.method_10582("key", e.getKey());
            c.method_10569("x", e.getValue().method_10263());
            c.method_10569("y", e.getValue().method_10264());
            c.method_10569("z", e.getValue().method_10260());
            centerList.add(c);
        }
        nbt.method_10566("centers", centerList);
        
        // Save triggered ruins
        class_2499 trigList = new class_2499();
        for (String t : triggeredRuins) {
            trigList.add(class_2519.method_23256(t));
        }
        nbt.method_10566("triggered", trigList);
        // Returns the same compound it was given, with the three lists added.
        return nbt;
    }

    public static BlazeRuinState fromNbt(class_2487 nbt, class_7225.class_7874 registries) {
        BlazeRuinState state = new BlazeRuinState();
        // Each list is optional; a missing one leaves its collection empty rather than failing.
        if (nbt.method_10545("generated")) {
            // 8 and 10 are the standard NBT type ids for string and compound, matching what
            // method_75 writes.
            class_2499 list = nbt.method_10554("generated", 8);
            for (int i = 0; i < list.size(); ++i) {
                state.generatedRegions.add(list.method_10608(i));
            }
        }
        if (nbt.method_10545("centers")) {
            class_2499 list = nbt.method_10554("centers", 10);
            for (int i = 0; i < list.size(); ++i) {
                class_2487 c = list.method_10602(i);
                String k = c.method_10558("key");
                class_2338 pos = new class_2338(c.method_10550("x"), c.method_10550("y"), c.method_10550("z"));
                // If the list repeats a key, the last center read wins.
                state.ruinCenters.put(k, pos);
            }
        }
        if (nbt.method_10545("triggered")) {
            class_2499 list = nbt.method_10554("triggered", 8);
            for (int i = 0; i < list.size(); ++i) {
                state.triggeredRuins.add(list.method_10608(i));
            }
        }
        return state;
    }
}
