// Stand-in for Minecraft's World (class_1937): blocks in a map (air by default), block entities,
// entities by UUID and by box, time, random, game rules and scoreboard (the server's), and the server.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.server.MinecraftServer;

/**
 * Keeps blocks in a position map plus a per-column index of occupied heights, which method_8652
 * updates and method_8624 reads top-down, and entities by UUID in insertion order.
 */
public abstract class class_1937 implements class_1922, class_1924 {
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60656("overworld"));
    public static final class_5321<class_1937> field_25180 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60656("the_nether"));
    public static final class_5321<class_1937> field_25181 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60656("the_end"));

    public final boolean field_9236;
    public final class_5819 field_9229 = class_5819.method_43047();

    protected final MinecraftServer server;
    protected final class_5321<class_1937> registryKey;
    protected final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final Map<Long, TreeSet<Integer>> columns = new HashMap<>();
    protected final Map<class_2338, class_2586> blockEntities = new HashMap<>();
    protected final Map<UUID, class_1297> entities = new LinkedHashMap<>();
    protected long time;
    protected long timeOfDay;
    private class_8109 damageSources;

    protected class_1937(MinecraftServer server, class_5321<class_1937> registryKey, boolean isClient) {
        this.server = server;
        this.registryKey = registryKey;
        this.field_9236 = isClient;
    }

    public boolean method_8608() {
        return field_9236;
    }

    public MinecraftServer method_8503() {
        return server;
    }

    public class_5321<class_1937> method_27983() {
        return registryKey;
    }

    public class_5819 method_8409() {
        return field_9229;
    }

    public class_5455 method_30349() {
        return server.method_30611();
    }

    public class_8109 method_48963() {
        if (damageSources == null) damageSources = new class_8109();
        return damageSources;
    }

    public class_269 method_8428() {
        return server.method_3845();
    }

    public class_1928 method_8450() {
        return server.method_3767();
    }

    // ---- time ----
    public long method_8510() {
        return time;
    }

    public long method_8532() {
        return timeOfDay;
    }

    public boolean method_8530() {
        // Day depends here only on time of day, in every dimension and weather; Minecraft instead
        // requires ambient darkness below 4 and a dimension without fixed time.
        long t = timeOfDay % 24000L;
        return t < 13000L || t >= 23000L;
    }

    // ---- blocks ----
    @Override
    public class_2680 method_8320(class_2338 pos) {
        // Positions outside the height limits are read like any other; Minecraft gives void air
        // there.
        class_2680 state = blocks.get(pos);
        return state != null ? state : class_2246.field_10124.method_9564();
    }

    @Override
    public class_3610 method_8316(class_2338 pos) {
        return method_8320(pos).method_26227();
    }

    public boolean method_22347(class_2338 pos) {
        return method_8320(pos).method_26215();
    }

    public boolean method_8501(class_2338 pos, class_2680 state) {
        return method_8652(pos, state, 3);
    }

    // Stores the state; a block change drops the old block entity and creates the new block's one.
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        // Flags are ignored and positions outside the height limits are accepted; Minecraft
        // refuses those, and runs neighbor updates, client sync and the old and new blocks'
        // replace and add hooks.
        class_2338 key = pos.method_10062();
        class_2680 old = method_8320(key);
        if (old.equals(state)) return false;
        long column = columnKey(key.method_10263(), key.method_10260());
        if (state.method_26215()) {
            blocks.remove(key);
            TreeSet<Integer> ys = columns.get(column);
            if (ys != null) ys.remove(key.method_10264());
        } else {
            blocks.put(key, state);
            columns.computeIfAbsent(column, c -> new TreeSet<>()).add(key.method_10264());
        }
        if (old.method_26204() != state.method_26204()) {
            blockEntities.remove(key);
            class_2586 be = state.method_26204().method_10123(key, state);
            if (be != null) method_8438(be);
        } else {
            class_2586 be = blockEntities.get(key);
            if (be != null) be.cachedState = state;
        }
        return true;
    }

    public boolean method_22352(class_2338 pos, boolean drop) {
        return method_8651(pos, drop, null);
    }

    // Sets the position to air; with drop, the block's item falls out as an item entity (no loot tables here).
    public boolean method_8651(class_2338 pos, boolean drop, class_1297 breaker) {
        class_2680 state = method_8320(pos);
        if (state.method_26215()) return false;
        class_2248 block = state.method_26204();
        if (drop && !field_9236 && !block.settings.replaceable && !block.settings.liquid && block.settings.hardness >= 0) {
            class_1799 stack = new class_1799(block);
            if (!stack.method_7960()) {
                method_8649(new class_1542(this, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, stack));
            }
        }
        return method_8652(pos, class_2246.field_10124.method_9564(), 3);
    }

    @Override
    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(pos);
    }

    public void method_8438(class_2586 be) {
        be.method_31662(this);
        blockEntities.put(be.method_11016(), be);
    }

    public void method_8544(class_2338 pos) {
        blockEntities.remove(pos);
    }

    public boolean method_8393(int chunkX, int chunkZ) {
        // Always true; Minecraft asks its chunk manager.
        return true;
    }

    public int method_31607() {
        // Height limits follow the key here, not a dimension type, so any non-overworld world, a
        // custom one too, spans 0 to 256.
        return registryKey == field_25179 ? -64 : 0;
    }

    public int method_31600() {
        return registryKey == field_25179 ? 320 : 256;
    }

    public boolean method_8311(class_2338 pos) {
        return method_8624(class_2902.class_2903.field_13202, pos.method_10263(), pos.method_10260()) <= pos.method_10264();
    }

    // Block breaking progress is a client visual: accepted and dropped.
    public void method_8517(int entityId, class_2338 pos, int progress) {
    }

    // Y just above the highest block of the column that counts for the heightmap type.
    public int method_8624(class_2902.class_2903 type, int x, int z) {
        TreeSet<Integer> ys = columns.get(columnKey(x, z));
        if (ys != null) {
            for (Integer y : ys.descendingSet()) {
                class_2680 state = blocks.get(new class_2338(x, y, z));
                if (state == null) continue;
                // Every type but field_13202 shares one test here, whereas Minecraft gives each
                // heightmap type its own rule.
                if (type == class_2902.class_2903.field_13202 || state.method_51366() || state.method_51176()) return y + 1;
            }
        }
        return method_31607();
    }

    public class_2338 method_8598(class_2902.class_2903 type, class_2338 pos) {
        return new class_2338(pos.method_10263(), method_8624(type, pos.method_10263(), pos.method_10260()), pos.method_10260());
    }

    private static long columnKey(int x, int z) {
        return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
    }

    // True when no block with a collision shape overlaps the box.
    public boolean method_8587(class_1297 entity, class_238 box) {
        // Only block cells are tested, and a cell with any collision shape counts as blocking even
        // where that shape misses the box; Minecraft tests exact shapes, entity collisions and the
        // world border.
        int x1 = (int) Math.floor(box.field_1323), y1 = (int) Math.floor(box.field_1322), z1 = (int) Math.floor(box.field_1321);
        int x2 = (int) Math.ceil(box.field_1320) - 1, y2 = (int) Math.ceil(box.field_1325) - 1, z2 = (int) Math.ceil(box.field_1324) - 1;
        for (class_2338 p : class_2338.method_10094(x1, y1, z1, x2, y2, z2)) {
            class_2680 state = blocks.get(p);
            if (state != null && !state.method_26220(this, p).method_1110()) return false;
        }
        return true;
    }

    // Steps along the segment; the first block with a collision shape (or a fluid, when asked) is hit.
    public class_3965 method_17742(class_3959 context) {
        class_243 start = context.start, end = context.end;
        class_243 delta = end.method_1020(start);
        double length = delta.method_1033();
        // Sampling every 0.05 blocks, unlike Minecraft's walk through every crossed block, can
        // miss a block clipped by less than a step, and hits land on the full block box, not its
        // shape.
        int steps = Math.max(1, (int) Math.ceil(length / 0.05));
        class_2338 last = class_2338.method_49638(start);
        for (int i = 0; i <= steps; i++) {
            class_243 p = start.method_1019(delta.method_1021((double) i / steps));
            class_2338 bp = class_2338.method_49638(p);
            class_2680 state = blocks.get(bp);
            if (state != null) {
                boolean solid = context.shapeType == class_3959.class_3960.field_17558 || context.shapeType == class_3959.class_3960.field_17559
                        ? !state.method_26220(this, bp).method_1110() : !state.method_26215();
                boolean fluid = context.fluidHandling != class_3959.class_242.field_1348 && !state.method_26227().method_15769();
                if (solid || fluid) {
                    class_243 at = new class_238(bp).method_992(start, end).orElse(p);
                    return new class_3965(at, faceAt(at, bp, last, delta), bp, i == 0);
                }
            }
            last = bp;
        }
        class_243 d = delta.method_1029();
        class_2350 side = Math.abs(d.field_1351) >= Math.abs(d.field_1352) && Math.abs(d.field_1351) >= Math.abs(d.field_1350)
                ? (d.field_1351 > 0 ? class_2350.field_11033 : class_2350.field_11036)
                : Math.abs(d.field_1352) >= Math.abs(d.field_1350) ? (d.field_1352 > 0 ? class_2350.field_11039 : class_2350.field_11034)
                : (d.field_1350 > 0 ? class_2350.field_11043 : class_2350.field_11035);
        return class_3965.method_17778(end, side, class_2338.method_49638(end));
    }

    // The face of the block the point lies on (the step direction decides when it lies on none).
    private static class_2350 faceAt(class_243 at, class_2338 bp, class_2338 from, class_243 delta) {
        double eps = 1.0E-6;
        if (Math.abs(at.field_1351 - (bp.method_10264() + 1)) < eps && delta.field_1351 < 0) return class_2350.field_11036;
        if (Math.abs(at.field_1351 - bp.method_10264()) < eps && delta.field_1351 > 0) return class_2350.field_11033;
        if (Math.abs(at.field_1352 - (bp.method_10263() + 1)) < eps && delta.field_1352 < 0) return class_2350.field_11034;
        if (Math.abs(at.field_1352 - bp.method_10263()) < eps && delta.field_1352 > 0) return class_2350.field_11039;
        if (Math.abs(at.field_1350 - (bp.method_10260() + 1)) < eps && delta.field_1350 < 0) return class_2350.field_11035;
        if (Math.abs(at.field_1350 - bp.method_10260()) < eps && delta.field_1350 > 0) return class_2350.field_11043;
        if (from.method_10264() != bp.method_10264()) return from.method_10264() > bp.method_10264() ? class_2350.field_11036 : class_2350.field_11033;
        if (from.method_10263() != bp.method_10263()) return from.method_10263() > bp.method_10263() ? class_2350.field_11034 : class_2350.field_11039;
        if (from.method_10260() != bp.method_10260()) return from.method_10260() > bp.method_10260() ? class_2350.field_11035 : class_2350.field_11043;
        return delta.field_1351 < 0 ? class_2350.field_11036 : class_2350.field_11033;
    }

    // ---- entities ----
    public boolean method_8649(class_1297 entity) {
        if (entity == null || entity.method_31481()) return false;
        return entities.putIfAbsent(entity.method_5667(), entity) == null;
    }

    public void method_30771(class_1297 entity) {
        method_8649(entity);
        for (class_1297 passenger : entity.method_5685()) method_30771(passenger);
    }

    // Drops entities that have been removed.
    protected void pruneRemoved() {
        entities.values().removeIf(class_1297::method_31481);
    }

    public List<? extends class_1657> method_18456() {
        List<class_1657> players = new ArrayList<>();
        for (class_1297 e : entities.values()) if (e instanceof class_1657 p && !p.method_31481()) players.add(p);
        return players;
    }

    public class_1657 method_18470(UUID uuid) {
        for (class_1657 p : method_18456()) if (p.method_5667().equals(uuid)) return p;
        return null;
    }

    public class_1657 method_18460(class_1297 entity, double maxDistance) {
        class_1657 best = null;
        double bestSq = maxDistance < 0 ? Double.MAX_VALUE : maxDistance * maxDistance;
        for (class_1657 p : method_18456()) {
            if (p.method_7325()) continue;
            double d = p.method_19538().method_1025(entity.method_19538());
            if (d < bestSq) {
                bestSq = d;
                best = p;
            }
        }
        return best;
    }

    // Host side: takes the entity out of this world without removing it (it moves to another world).
    public void removeEntityStandin(class_1297 entity) {
        entities.remove(entity.method_5667());
    }

    public class_1297 method_8469(int id) {
        for (class_1297 e : entities.values()) if (e.method_5628() == id && !e.method_31481()) return e;
        return null;
    }

    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : new ArrayList<>(entities.values())) {
            if (e.method_31481() || !type.isInstance(e)) continue;
            T t = type.cast(e);
            if (e.method_5829().method_994(box) && (predicate == null || predicate.test(t))) out.add(t);
        }
        return out;
    }

    public <T extends class_1297> List<T> method_18467(Class<T> type, class_238 box) {
        return method_8390(type, box, e -> !e.method_7325());
    }

    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        return method_8390(class_1297.class, box, e -> e != except && (predicate == null || predicate.test(e)));
    }

    public List<class_1297> method_8335(class_1297 except, class_238 box) {
        return method_8333(except, box, null);
    }

    // Entity status bytes are visual (client-side) only; accepted and dropped.
    public void method_8421(class_1297 entity, byte status) {
    }

    // ---- visuals and sounds: accepted and dropped ----
    public void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) {
    }

    public void method_8396(class_1657 source, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
    }

    public void method_43128(class_1657 source, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
    }

    public void method_60511(class_1657 source, double x, double y, double z, class_6880<class_3414> sound, class_3419 category, float volume, float pitch) {
    }

    public void method_47967(class_1657 source, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch, long seed) {
    }

    public void method_20290(int eventId, class_2338 pos, int data) {
    }

    // ---- explosions ----
    public class_1927 method_8537(class_1297 entity, double x, double y, double z, float power, boolean createFire, class_7867 sourceType) {
        return method_8454(entity, null, null, x, y, z, power, createFire, sourceType, null, null, null);
    }

    public class_1927 method_8454(class_1297 entity, class_1282 damageSource, class_5362 behavior, double x, double y, double z,
                                  float power, boolean createFire, class_7867 sourceType, class_2394 particle,
                                  class_2394 emitterParticle, class_6880<class_3414> sound) {
        // Behavior, fire, particles and sound reach nothing here, so no fire is set and nothing
        // decides which blocks break.
        class_1927 explosion = new class_1927(this, entity, damageSource, x, y, z, power, sourceType);
        explosion.explode();
        return explosion;
    }

    public enum class_7867 {
        field_40888,
        field_40889,
        field_40890,
        field_40891,
        field_51779
    }

    // ---- ticking ----
    // One game tick: time advances and every entity still present ticks.
    public void tick() {
        // Time of day always advances here; Minecraft advances it only while the daylight-cycle
        // game rule is on.
        time++;
        timeOfDay++;
        for (class_1297 e : new ArrayList<>(entities.values())) {
            if (!e.method_31481()) e.method_5773();
        }
        pruneRemoved();
    }
}
