/*
 * Decides whether a structure from one of the listed mod structure sets must be held back at a
 * given chunk because another listed set of equal or lower rank, in the same dimension group,
 * could place a structure closer than 200 blocks. For each calculator, a cached index matches
 * placements to their rank and keeps them sorted by rank. The public check walks that sorted list
 * and projects the other set's candidate chunks, either from its region grid or from its ring
 * position list. It then filters those candidates by distance, by the placement's own method_41639
 * test and by biome sampling. A per-thread stack stops the same check from recursing into itself.
 */
package net.dallavio.weapontu.worldgen;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.dallavio.weapontu.mixin.StructurePlacementCalculatorAccessor;
import net.minecraft.class_1923;
import net.minecraft.class_1959;
import net.minecraft.class_1966;
import net.minecraft.class_2338;
import net.minecraft.class_3195;
import net.minecraft.class_5321;
import net.minecraft.class_5742;
import net.minecraft.class_6544;
import net.minecraft.class_6871;
import net.minecraft.class_6872;
import net.minecraft.class_6874;
import net.minecraft.class_6880;
import net.minecraft.class_6885;
import net.minecraft.class_7059;
import net.minecraft.class_7869;

/**
 * Static-only helper; the private constructor keeps it from being instantiated.
 */
public final class ModStructureSpacingHelper {

    public static final int MIN_DISTANCE_BLOCKS = 200;
    /**
     * The squared limit, 40000, lets isTooClose compare squared distances without taking a square
     * root; the long casts keep the product from overflowing int.
     */
    private static final long MIN_DISTANCE_SQ = (long) MIN_DISTANCE_BLOCKS * (long) MIN_DISTANCE_BLOCKS;

    // Lower rank wins; sets are only compared within the same dimension group.
    private static final Map<String, SetSpec> MOD_SET_SPECS = Map.ofEntries(
            Map.entry("weapontu:bastion_fortress", new SetSpec(0, false, false)),
            Map.entry("weapontu:overworld_structures", new SetSpec(1, false, false)),
            Map.entry("weapontu:nether_structures", new SetSpec(100, true, false)),
            Map.entry("battlemansion:battle_mansion", new SetSpec(1, false, false)),
            Map.entry("weapontu:buddhist_temple", new SetSpec(2, false, false)),
            Map.entry("weapontu:long_spawn_outdoor", new SetSpec(3, false, false)),
            Map.entry("weapontu:lau_dai_3_tang", new SetSpec(4, false, false)),
            Map.entry("weapontu:nhacay_khong_lo", new SetSpec(5, false, false)),
            Map.entry("weapontu:blaze_ruin", new SetSpec(6, false, false)),
            Map.entry("weapontu:dao_bay_co_tich", new SetSpec(7, false, false)),
            Map.entry("weapontu:sea_lighthouse", new SetSpec(8, false, false)),
            Map.entry("weapontu:ruined_temple_crypt", new SetSpec(9, false, false)),
            Map.entry("weapontu:ice_pit_dungeon", new SetSpec(10, false, true)),
            Map.entry("weapontu:nha_an_toan_2_tang_ham", new SetSpec(11, false, false)),
            Map.entry("weapontu:mushroom_oasis_house", new SetSpec(12, false, false)),
            Map.entry("weapontu:spawner_house", new SetSpec(13, false, false)),
            Map.entry("weapontu:underwater_ruin", new SetSpec(14, false, false)),
            Map.entry("weapontu:nether_arena", new SetSpec(100, true, false))
    );

    /**
     * Weak keys let an index be dropped once its calculator is no longer reachable; every access
     * goes through the synchronized block in getOrBuildIndex because WeakHashMap is not
     * thread-safe.
     */
    private static final WeakHashMap<class_7869, WorldPlacementIndex> INDEX_CACHE = new WeakHashMap<>();

    /**
     * Each thread gets its own stack, so checks that run at the same time on different threads
     * never see each other's entries.
     */
    private static final ThreadLocal<CheckStack> ACTIVE_CHECKS =
            ThreadLocal.withInitial(CheckStack::new);

    private ModStructureSpacingHelper() {
    }

    /**
     * Returns true only when a listed set ranked at or below self's rank can produce a nearby
     * valid structure. Null arguments and placements that are not in the index give false, so
     * unlisted structures are never blocked.
     */
    public static boolean isBlockedByHigherPriorityModStructure(
            class_6874 selfPlacement,
            class_7869 calculator,
            int chunkX,
            int chunkZ
    ) {
        if (selfPlacement == null || calculator == null) {
            return false;
        }

        // The first call for a calculator builds the index; later calls reuse the cached one.
        WorldPlacementIndex index = getOrBuildIndex(calculator);
        RankedModSet self = index.byPlacement.get(selfPlacement);
        if (self == null) {
            return false;
        }

        // Guards against re-entrant checks of the same placement and chunk.
        CheckStack stack = ACTIVE_CHECKS.get();
        if (stack.depth >= CheckStack.MAX_DEPTH || stack.contains(selfPlacement, chunkX, chunkZ)) {
            return false;
        }

        // The push happens only after the depth check, so the fixed arrays in CheckStack cannot
        // overflow; the finally block pops even when the method returns early or throws.
        stack.push(selfPlacement, chunkX, chunkZ);
        try {
            class_1923 selfChunk = new class_1923(chunkX, chunkZ);
            // Every distance test is measured from this position, not from the chunk corner.
            class_2338 selfLocatePos = selfPlacement.method_41636(selfChunk);

            boolean selfIsRandom = selfPlacement instanceof class_6872;
            int selfRegionX = 0;
            int selfRegionZ = 0;
            if (selfIsRandom) {
                class_6872 selfRs = (class_6872) selfPlacement;
                int spacing = selfRs.method_41632();
                // A non-positive spacing would make floorDiv meaningless or throw, so such a
                // placement is treated as unblocked. Example: chunkX -1 with spacing 32 falls in
                // region -1, and chunkX 31 falls in region 0.
                if (spacing <= 0) return false;
                selfRegionX = Math.floorDiv(chunkX, spacing);
                selfRegionZ = Math.floorDiv(chunkZ, spacing);
            }

            // The world seed is needed to recompute where each random-spread region puts its
            // candidate chunk.
            long seed = calculator.method_46714();

            // The list is sorted by ascending rank, so once a higher rank appears, every entry
            // after it is higher too and the loop can stop. Sets of equal rank are checked in both
            // directions.
            for (RankedModSet other : index.sortedByRank) {
                if (other.isNether != self.isNether) {
                    continue;
                }

                if (other.rank > self.rank) {
                    return false;
                }

                if (other.placement == selfPlacement) {
                    if (other.placement instanceof class_6872 rs) {
                        // Only spreads whose regions can place structures close together need the check.
                        long minRegionGapBlocks = (long) rs.method_41633() * 16L;
                        // Example: a method_41633 of 5 gives 5 × 16 = 80, which is at most 232, so
                        // the own-spread scan runs. A value of 15 gives 240, and the scan is
                        // skipped.
                        if (minRegionGapBlocks <= 232L
                                && isBlockedBySameRandomSpread(calculator, other, rs, seed, selfLocatePos, chunkX, chunkZ, selfRegionX, selfRegionZ)) {
                            return true;
                        }
                    } else if (other.placement instanceof class_6871 cr) {
                        if (isBlockedByEarlierConcentricRing(calculator, other, cr, selfLocatePos, chunkX, chunkZ)) {
                            return true;
                        }
                    }
                    // A set is never compared against other sets for its own placement; only the
                    // same-spread or ring-order checks above apply to it.
                    continue;
                }

                // Placements of any other type are not compared against, so they can never block.
                if (other.placement instanceof class_6871 cr) {
                    if (isBlockedByAnyConcentricRing(calculator, other, cr, selfLocatePos)) {
                        return true;
                    }
                } else if (other.placement instanceof class_6872 rs) {
                    if (isBlockedByRandomSpread(calculator, other, rs, seed, selfLocatePos)) {
                        return true;
                    }
                }
            }

            return false;
        } finally {
            stack.pop();
        }
    }

    /**
     * Lets an earlier region of the same random spread take precedence over a later one, so two
     * candidates closer than 200 blocks do not both generate.
     */
    private static boolean isBlockedBySameRandomSpread(
            class_7869 calculator,
            RankedModSet modSet,
            class_6872 rs,
            long seed,
            class_2338 selfLocatePos,
            int selfChunkX,
            int selfChunkZ,
            int selfRegionX,
            int selfRegionZ
    ) {
        int spacing = rs.method_41632();
        if (spacing <= 0) return false;

        // The search box reaches 200 blocks plus one extra chunk on each side. Example: an x of
        // 100 gives floorDiv(-116, 16) = -8 and floorDiv(316, 16) = 19. With a spacing of 10, that
        // becomes regions -1 to 1.
        int minChunkX = Math.floorDiv(selfLocatePos.method_10263() - MIN_DISTANCE_BLOCKS - 16, 16);
        int maxChunkX = Math.floorDiv(selfLocatePos.method_10263() + MIN_DISTANCE_BLOCKS + 16, 16);
        int minChunkZ = Math.floorDiv(selfLocatePos.method_10260() - MIN_DISTANCE_BLOCKS - 16, 16);
        int maxChunkZ = Math.floorDiv(selfLocatePos.method_10260() + MIN_DISTANCE_BLOCKS + 16, 16);

        int minRx = Math.floorDiv(minChunkX, spacing);
        int maxRx = Math.floorDiv(maxChunkX, spacing);
        int minRz = Math.floorDiv(minChunkZ, spacing);
        int maxRz = Math.floorDiv(maxChunkZ, spacing);

        for (int rx = minRx; rx <= maxRx; rx++) {
            for (int rz = minRz; rz <= maxRz; rz++) {
                // Only regions ordered before the own region take precedence.
                if (rx > selfRegionX || (rx == selfRegionX && rz >= selfRegionZ)) {
                    continue;
                }

                // Each region is identified by its first chunk, rx * spacing and rz * spacing, and
                // method_40169 derives that region's candidate chunk from the seed.
                class_1923 otherChunk = rs.method_40169(seed, rx * spacing, rz * spacing);
                if (otherChunk.field_9181 == selfChunkX && otherChunk.field_9180 == selfChunkZ) {
                    continue;
                }

                class_2338 otherLocatePos = rs.method_41636(otherChunk);
                // The cheap distance test runs first, so the method_41639 and biome tests are only
                // paid for nearby candidates.
                if (!isTooClose(selfLocatePos, otherLocatePos)) continue;
                if (!rs.method_41639(calculator, otherChunk.field_9181, otherChunk.field_9180)) continue;
                if (isAnyStructureBiomeValid(calculator, modSet, otherChunk)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Unlike the same-spread variant, every region in the box counts, because the other set's rank
     * is lower or equal.
     */
    private static boolean isBlockedByRandomSpread(
            class_7869 calculator,
            RankedModSet modSet,
            class_6872 rs,
            long seed,
            class_2338 selfLocatePos
    ) {
        int spacing = rs.method_41632();
        if (spacing <= 0) return false;

        int minChunkX = Math.floorDiv(selfLocatePos.method_10263() - MIN_DISTANCE_BLOCKS - 16, 16);
        int maxChunkX = Math.floorDiv(selfLocatePos.method_10263() + MIN_DISTANCE_BLOCKS + 16, 16);
        int minChunkZ = Math.floorDiv(selfLocatePos.method_10260() - MIN_DISTANCE_BLOCKS - 16, 16);
        int maxChunkZ = Math.floorDiv(selfLocatePos.method_10260() + MIN_DISTANCE_BLOCKS + 16, 16);

        int minRx = Math.floorDiv(minChunkX, spacing);
        int maxRx = Math.floorDiv(maxChunkX, spacing);
        int minRz = Math.floorDiv(minChunkZ, spacing);
        int maxRz = Math.floorDiv(maxChunkZ, spacing);

        for (int rx = minRx; rx <= maxRx; rx++) {
            for (int rz = minRz; rz <= maxRz; rz++) {
                class_1923 otherChunk = rs.method_40169(seed, rx * spacing, rz * spacing);
                class_2338 otherLocatePos = rs.method_41636(otherChunk);
                if (!isTooClose(selfLocatePos, otherLocatePos)) continue;
                if (!rs.method_41639(calculator, otherChunk.field_9181, otherChunk.field_9180)) continue;
                if (isAnyStructureBiomeValid(calculator, modSet, otherChunk)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The ring list is treated as ordered. Entries before self's own chunk can block it, and
     * reaching that chunk ends the scan with false. If self's chunk is not in the list, every
     * entry is checked.
     */
    private static boolean isBlockedByEarlierConcentricRing(
            class_7869 calculator,
            RankedModSet modSet,
            class_6871 cr,
            class_2338 selfLocatePos,
            int selfChunkX,
            int selfChunkZ
    ) {
        List<class_1923> positions = calculator.method_46707(cr);
        // A missing or empty position list means there is nothing to block against.
        if (positions == null || positions.isEmpty()) return false;

        for (class_1923 otherChunk : positions) {
            if (otherChunk.field_9181 == selfChunkX && otherChunk.field_9180 == selfChunkZ) {
                return false;
            }

            class_2338 otherLocatePos = cr.method_41636(otherChunk);
            if (!isTooClose(selfLocatePos, otherLocatePos)) continue;
            if (!cr.method_41639(calculator, otherChunk.field_9181, otherChunk.field_9180)) continue;
            if (isAnyStructureBiomeValid(calculator, modSet, otherChunk)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Every ring position counts here, since the ring belongs to a different set of lower or equal
     * rank.
     */
    private static boolean isBlockedByAnyConcentricRing(
            class_7869 calculator,
            RankedModSet modSet,
            class_6871 cr,
            class_2338 selfLocatePos
    ) {
        List<class_1923> positions = calculator.method_46707(cr);
        if (positions == null || positions.isEmpty()) return false;

        for (class_1923 otherChunk : positions) {
            class_2338 otherLocatePos = cr.method_41636(otherChunk);
            if (!isTooClose(selfLocatePos, otherLocatePos)) continue;
            if (!cr.method_41639(calculator, otherChunk.field_9181, otherChunk.field_9180)) continue;
            if (isAnyStructureBiomeValid(calculator, modSet, otherChunk)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The test is strict: dx 120 and dz 160 give 14400 + 25600 = 40000, which is not less than
     * 40000, so those positions are allowed.
     */
    private static boolean isTooClose(class_2338 a, class_2338 b) {
        long dx = (long) a.method_10263() - (long) b.method_10263();
        long dz = (long) a.method_10260() - (long) b.method_10260();
        return (dx * dx + dz * dz) < MIN_DISTANCE_SQ;
    }

    /**
     * Reports whether any structure in the set accepts the biome sampled at the chunk's start
     * corner or at its center, across three heights. When the biome source is missing or any
     * exception occurs, the result is true, so an unresolved case counts as blocking.
     */
    private static boolean isAnyStructureBiomeValid(
            class_7869 calculator,
            RankedModSet modSet,
            class_1923 chunk
    ) {
        try {
            class_1966 biomeSource = ((StructurePlacementCalculatorAccessor) calculator).weapontu$getBiomeSource();
            if (biomeSource == null) {
                return true;
            }

            // The same sampler is reused for all six lookups of every structure in the set.
            class_6544.class_6552 sampler = calculator.method_46713().method_42371();

            int bxStart = class_5742.method_33100(chunk.method_8326());
            int bzStart = class_5742.method_33100(chunk.method_8328());
            int bxCenter = class_5742.method_33100(chunk.method_33940());
            int bzCenter = class_5742.method_33100(chunk.method_33942());

            int[] sampleYs;
            // Underground sets sample 6, 64 and 96 before conversion, while the others use 64, 96
            // and 48. Each value is passed through class_5742.method_33100, like the x and z
            // coordinates.
            if (modSet.isUnderground) {
                sampleYs = new int[]{
                        class_5742.method_33100(6),
                        class_5742.method_33100(64),
                        class_5742.method_33100(96)
                };
            } else {
                sampleYs = new int[]{
                        class_5742.method_33100(64),
                        class_5742.method_33100(96),
                        class_5742.method_33100(48)
                };
            }

            // The loop returns on the first match, so structures later in the set are only
            // consulted when earlier ones match nowhere.
            for (class_7059.class_7060 entry : modSet.set.comp_510()) {
                class_6885<class_1959> validBiomes = (entry.comp_512().comp_349()).method_41607();

                for (int by : sampleYs) {
                    if (validBiomes.method_40241(biomeSource.method_38109(bxStart, by, bzStart, sampler))
                            || validBiomes.method_40241(biomeSource.method_38109(bxCenter, by, bzCenter, sampler))) {
                        return true;
                    }
                }
            }

            return false;
        } catch (Exception ignored) {
            return true;
        }
    }

    /**
     * The whole lookup-or-build runs under one lock, so concurrent first calls for the same
     * calculator build the index once. Sets that have no resolvable id, that are missing from
     * MOD_SET_SPECS or that have a null placement are left out.
     */
    private static WorldPlacementIndex getOrBuildIndex(class_7869 calculator) {
        synchronized (INDEX_CACHE) {
            WorldPlacementIndex cached = INDEX_CACHE.get(calculator);
            if (cached != null) return cached;

            IdentityHashMap<class_6874, RankedModSet> byPlacement = new IdentityHashMap<>();
            List<RankedModSet> sorted = new ArrayList<>();

            for (class_6880<class_7059> entry : calculator.method_46697()) {
                String id = resolveStructureSetId(entry);
                if (id == null) continue;

                SetSpec spec = MOD_SET_SPECS.get(id);
                if (spec == null) continue;

                class_7059 set = entry.comp_349();
                class_6874 placement = set.comp_511();
                if (placement == null) continue;

                RankedModSet ranked = new RankedModSet(id, spec.rank, spec.isNether, spec.isUnderground, set, placement);
                // An identity map is used because callers pass back the very same placement object
                // that was stored here. If two sets share one placement object, the later put
                // replaces the earlier one.
                byPlacement.put(placement, ranked);
                sorted.add(ranked);
            }

            // List.sort is stable, so sets of equal rank keep their order from method_46697. The
            // copy made below is immutable.
            sorted.sort(Comparator.comparingInt(s -> s.rank));

            WorldPlacementIndex built = new WorldPlacementIndex(byPlacement, List.copyOf(sorted));
            INDEX_CACHE.put(calculator, built);
            return built;
        }
    }

    /**
     * Resolution has three steps: the registry key's id, whatever it names; otherwise the entry's
     * own method_55840 string if it is listed; otherwise the first structure's method_55840 string
     * if it is listed. Null means none applied.
     */
    private static String resolveStructureSetId(class_6880<class_7059> entry) {
        Optional<class_5321<class_7059>> key = entry.method_40230();
        if (key.isPresent()) {
            return key.get().method_29177().toString();
        }

        String directId = entry.method_55840();
        if (MOD_SET_SPECS.containsKey(directId)) {
            return directId;
        }

        class_7059 set = entry.comp_349();
        if (set != null && !set.comp_510().isEmpty()) {
            String firstStructureId = set.comp_510().getFirst().comp_512().method_55840();
            if (MOD_SET_SPECS.containsKey(firstStructureId)) {
                return firstStructureId;
            }
        }

        return null;
    }

    /**
     * A fixed-size record of the checks currently running on one thread, compared by placement
     * identity plus chunk coordinates.
     */
    private static final class CheckStack {
        static final int MAX_DEPTH = 24;

        private final class_6874[] placements = new class_6874[MAX_DEPTH];
        private final int[] chunkXs = new int[MAX_DEPTH];
        private final int[] chunkZs = new int[MAX_DEPTH];
        int depth = 0;

        /**
         * A linear scan is enough because depth never exceeds 24.
         */
        boolean contains(class_6874 placement, int chunkX, int chunkZ) {
            for (int i = 0; i < depth; i++) {
                if (placements[i] == placement && chunkXs[i] == chunkX && chunkZs[i] == chunkZ) {
                    return true;
                }
            }
            return false;
        }

        /**
         * No bounds check is made here; the caller ensures depth is below MAX_DEPTH before
         * pushing.
         */
        void push(class_6874 placement, int chunkX, int chunkZ) {
            placements[depth] = placement;
            chunkXs[depth] = chunkX;
            chunkZs[depth] = chunkZ;
            depth++;
        }

        void pop() {
            if (depth > 0) {
                depth--;
                // Clearing the slot drops the reference to the placement, so the thread-local does
                // not keep it reachable. The coordinate slots are simply overwritten by the next
                // push.
                placements[depth] = null;
            }
        }
    }

    /**
     * Holds one indexed set, with its spec flags copied alongside the set and its placement.
     */
    private static final class RankedModSet {
        final String id;
        final int rank;
        final boolean isNether;
        final boolean isUnderground;
        final class_7059 set;
        final class_6874 placement;

        RankedModSet(String id, int rank, boolean isNether, boolean isUnderground,
                     class_7059 set, class_6874 placement) {
            this.id = id;
            this.rank = rank;
            this.isNether = isNether;
            this.isUnderground = isUnderground;
            this.set = set;
            this.placement = placement;
        }
    }

    /**
     * Both views are built together in getOrBuildIndex and never change after construction.
     */
    private static final class WorldPlacementIndex {
        final IdentityHashMap<class_6874, RankedModSet> byPlacement;
        final List<RankedModSet> sortedByRank;

        WorldPlacementIndex(IdentityHashMap<class_6874, RankedModSet> byPlacement,
                            List<RankedModSet> sortedByRank) {
            this.byPlacement = byPlacement;
            this.sortedByRank = sortedByRank;
        }
    }

    /**
     * Rank orders the sets within a group, isNether selects the group being compared, and
     * isUnderground selects the sampling heights used in isAnyStructureBiomeValid.
     */
    private record SetSpec(int rank, boolean isNether, boolean isUnderground) {
    }
}
