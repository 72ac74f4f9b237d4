/*
 * Keeps per-world records of which regions already hold an arena, each arena's center, and which
 * arenas have fired. The object is fetched or created by get under one fixed key. Region keys are
 * the string "regX:regZ", so recordArena and isRegionGenerated build them the same way, and
 * isTriggered and markTriggered expect callers to pass that format. method_75 writes the three
 * collections as NBT lists and fromNbt reads them back, so the tag names on both sides must stay
 * in step.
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
 * Persists per-world state about generated Nether arenas: which regions have an arena,
 * each arena's center, and which arenas have been triggered.
 */
public class NetherArenaState extends class_18 {
    private final Set<String> generatedRegions = new HashSet<>();  // "regX:regZ" entries
    /**
     * recordArena adds the key here and to generatedRegions together, but fromNbt loads the two
     * lists independently.
     */
    private final Map<String, class_2338> arenaCenters = new HashMap<>(); // regionKey -> center pos
    private final Set<String> triggeredArenas = new HashSet<>(); // arenas already triggered

    /**
     * Changing this string makes get look up a different storage entry, so previously stored state
     * would no longer be found.
     */
    private static final String KEY = "weapontu_nether_arena_state";

    /**
     * Gives the manager's method_17924 the no-argument constructor for an empty state and fromNbt
     * as the loader, together with KEY. The third argument is null.
     */
    public static NetherArenaState get(class_3218 world) {
        class_26 manager = world.method_17983();
        return manager.method_17924(new class_18.class_8645<>(NetherArenaState::new, NetherArenaState::fromNbt, null), KEY);
    }

    public boolean isRegionGenerated(int regX, int regZ) {
        return generatedRegions.contains(regX + ":" + regZ);
    }

    /**
     * Recording the same region again overwrites its center. Both mutators call method_80 right
     * after changing the collections.
     */
    public void recordArena(int regX, int regZ, class_2338 center) {
        String key = regX + ":" + regZ;
        generatedRegions.add(key);
        arenaCenters.put(key, center);
        method_80();
    }

    public boolean isTriggered(String regionKey) {
        return triggeredArenas.contains(regionKey);
    }
    public void markTriggered(String regionKey) {
        triggeredArenas.add(regionKey);
        method_80();
    }

    /**
     * Returns the live map, not a copy, so changes made through it skip the method_80 call that
     * the mutators make.
     */
    public Map<String, class_2338> getArenaCenters() {
        return arenaCenters;
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
    // Hash sets have no fixed iteration order, so list order can differ between writes; fromNbt
    // does not depend on that order.
    class_2499 genList = new class_2499();
        for (String reg : generatedRegions) {
            genList.add(class_2519.method_23256(reg));
        }
        nbt.method_10566("generated", genList);

        class_2499 centerList = new class_2499();
        // Each center is stored as a compound holding its region key and separate integer x, y and
        // z values.
        for (var e : arenaCenters.entrySet()) {
            class_2487 c = new class_2487();
            c.method_10582("key", e.getKey());
            c.method_10569("x", e.getValue().method_10263());
            c.method_10569("y", e.getValue().method_10264());
            c.method_10569("z", e.getValue().method_10260());
            centerList.add(c);
        }
        nbt.method_10566("centers", centerList);

        class_2499 trigList = new class_2499();
        for (String t : triggeredArenas) trigList.add(class_2519.method_23256(t));
        nbt.method_10566("triggered", trigList);
        return nbt;
    }

    /**
     * Each section is read only if its tag is present, so data without a list loads with that
     * collection empty instead of failing.
     */
    public static NetherArenaState fromNbt(class_2487 nbt, class_7225.class_7874 registries) {
    NetherArenaState state = new NetherArenaState();
        if (nbt.method_10545("generated")) {
            // 8 = string tag type
            class_2499 list = nbt.method_10554("generated", 8);
            for (int i = 0; i < list.size(); i++) state.generatedRegions.add(list.method_10608(i));
        }
        if (nbt.method_10545("centers")) {
            // 10 = compound tag type
            class_2499 list = nbt.method_10554("centers", 10);
            for (int i = 0; i < list.size(); i++) {
                class_2487 c = list.method_10602(i);
                String k = c.method_10558("key");
                // Rebuilds the position from the three integers written by method_75.
                class_2338 pos = new class_2338(c.method_10550("x"), c.method_10550("y"), c.method_10550("z"));
                state.arenaCenters.put(k, pos);
            }
        }
        if (nbt.method_10545("triggered")) {
            class_2499 list = nbt.method_10554("triggered", 8);
            for (int i = 0; i < list.size(); i++) state.triggeredArenas.add(list.method_10608(i));
        }
        return state;
    }
}
