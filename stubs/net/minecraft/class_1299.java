// Stand-in for Minecraft's EntityType (class_1299): factory, spawn group, size and id of an entity kind; the vanilla kinds the mod names.
package net.minecraft;

import java.util.Optional;

/**
 * Registers each named vanilla entity kind in the entity type registry when the class loads. A
 * type creates entities through its factory, either directly or from NBT, where "id" picks the
 * registered type and the new entity then reads the rest of the compound. The builder collects
 * dimensions, saving and tracking settings for mod types, and building does not register the
 * result.
 */
public class class_1299<T extends class_1297> {
    // Vanilla entity types the mod names (and the few the stand-in's entity constructors need).
    public static final class_1299<class_1295> field_6083 = vanilla("area_effect_cloud", class_1295::new, class_1311.field_17715, 6.0f, 0.5f);
    public static final class_1299<class_1531> field_6131 = vanilla("armor_stand", class_1531::new, class_1311.field_17715, 0.5f, 1.975f);
    public static final class_1299<class_1667> field_6122 = vanilla("arrow", class_1667::new, class_1311.field_17715, 0.5f, 0.5f);
    public static final class_1299<class_5762> field_28315 = vanilla("axolotl", class_5762::new, class_1311.field_6294, 0.75f, 0.42f);
    public static final class_1299<class_1420> field_6108 = vanilla("bat", class_1420::new, class_1311.field_6294, 0.5f, 0.9f);
    public static final class_1299<class_4466> field_20346 = vanilla("bee", class_4466::new, class_1311.field_6294, 0.7f, 0.6f);
    public static final class_1299<class_8113.class_8122> field_42456 = vanilla("item_display", class_8113.class_8122::new, class_1311.field_17715, 0.0f, 0.0f);
    public static final class_1299<class_1549> field_6084 = vanilla("cave_spider", class_1549::new, class_1311.field_6302, 0.7f, 0.5f);
    public static final class_1299<class_1428> field_6132 = vanilla("chicken", class_1428::new, class_1311.field_6294, 0.4f, 0.7f);
    public static final class_1299<class_1551> field_6123 = vanilla("drowned", class_1551::new, class_1311.field_6302, 0.6f, 1.95f);
    public static final class_1299<class_1511> field_6110 = vanilla("end_crystal", class_1511::new, class_1311.field_17715, 2.0f, 2.0f);
    public static final class_1299<class_1560> field_6091 = vanilla("enderman", class_1560::new, class_1311.field_6302, 0.6f, 2.9f);
    public static final class_1299<class_1559> field_6128 = vanilla("endermite", class_1559::new, class_1311.field_6302, 0.4f, 0.3f);
    public static final class_1299<class_1669> field_6060 = vanilla("evoker_fangs", class_1669::new, class_1311.field_17715, 0.5f, 0.8f);
    public static final class_1299<class_1540> field_6089 = vanilla("falling_block", class_1540::new, class_1311.field_17715, 0.98f, 0.98f);
    public static final class_1299<class_1674> field_6066 = vanilla("fireball", class_1674::new, class_1311.field_17715, 1.0f, 1.0f);
    public static final class_1299<class_1577> field_6118 = vanilla("guardian", class_1577::new, class_1311.field_6302, 0.85f, 0.85f);
    public static final class_1299<class_1498> field_6139 = vanilla("horse", class_1498::new, class_1311.field_6294, 1.3964844f, 1.6f);
    public static final class_1299<class_1542> field_6052 = vanilla("item", class_1542::new, class_1311.field_17715, 0.25f, 0.25f);
    public static final class_1299<class_8113.class_8115> field_42460 = vanilla("block_display", class_8113.class_8115::new, class_1311.field_17715, 0.0f, 0.0f);
    public static final class_1299<class_1533> field_6043 = vanilla("item_frame", class_1533::new, class_1311.field_17715, 0.5f, 0.5f);
    public static final class_1299<class_1538> field_6112 = vanilla("lightning_bolt", class_1538::new, class_1311.field_17715, 0.0f, 0.0f);
    public static final class_1299<class_1589> field_6102 = vanilla("magma_cube", class_1589::new, class_1311.field_6302, 0.52f, 0.52f);
    public static final class_1299<class_1593> field_6078 = vanilla("phantom", class_1593::new, class_1311.field_6302, 0.9f, 0.5f);
    public static final class_1299<class_1604> field_6105 = vanilla("pillager", class_1604::new, class_1311.field_6302, 0.6f, 1.95f);
    /** Players are not created through their type (the server makes them), so the factory gives null. */
    public static final class_1299<class_1657> field_6097 = vanilla("player", (type, world) -> null, class_1311.field_17715, 0.6f, 1.8f);
    public static final class_1299<class_1454> field_6062 = vanilla("pufferfish", class_1454::new, class_1311.field_6294, 0.7f, 0.7f);
    public static final class_1299<class_1584> field_6134 = vanilla("ravager", class_1584::new, class_1311.field_6302, 1.95f, 2.2f);
    public static final class_1299<class_1606> field_6109 = vanilla("shulker", class_1606::new, class_1311.field_6302, 1.0f, 1.0f);
    public static final class_1299<class_1678> field_6100 = vanilla("shulker_bullet", class_1678::new, class_1311.field_17715, 0.3125f, 0.3125f);
    public static final class_1299<class_8153> field_42622 = vanilla("sniffer", class_8153::new, class_1311.field_6294, 1.9f, 1.75f);
    public static final class_1299<class_1680> field_6068 = vanilla("snowball", class_1680::new, class_1311.field_17715, 0.25f, 0.25f);
    public static final class_1299<class_9069> field_47754 = vanilla("armadillo", class_9069::new, class_1311.field_6294, 0.7f, 0.65f);
    public static final class_1299<class_1646> field_6077 = vanilla("villager", class_1646::new, class_1311.field_6294, 0.6f, 1.95f);
    public static final class_1299<class_1632> field_6117 = vanilla("vindicator", class_1632::new, class_1311.field_6302, 0.6f, 1.95f);
    public static final class_1299<class_7260> field_38095 = vanilla("warden", class_7260::new, class_1311.field_6302, 0.9f, 2.9f);
    public static final class_1299<class_1493> field_6055 = vanilla("wolf", class_1493::new, class_1311.field_6294, 0.6f, 0.85f);

    private final class_4049<T> factory;
    private final class_1311 spawnGroup;
    private final float width;
    private final float height;
    private final boolean saveable;

    public class_1299(class_4049<T> factory, class_1311 spawnGroup, float width, float height, boolean saveable) {
        this.factory = factory;
        this.spawnGroup = spawnGroup;
        this.width = width;
        this.height = height;
        this.saveable = saveable;
    }

    private static <E extends class_1297> class_1299<E> vanilla(String name, class_4049<E> factory, class_1311 group, float width, float height) {
        return class_2378.method_10230(class_7923.field_41177, class_2960.method_60656(name),
                new class_1299<>(factory, group, width, height, true));
    }

    /** Creates a new entity of this type in the world (not yet spawned). */
    public T method_5883(class_1937 world) {
        return this.factory.create(this, world);
    }

    public float method_17685() {
        return this.width;
    }

    public float method_17686() {
        return this.height;
    }

    /** The translation key, "entity.<namespace>.<path>" from the registered id. */
    public String method_5882() {
        class_2960 id = class_7923.field_41177.method_10221(this);
        return id == null ? "entity.unregistered" : "entity." + id.method_12836() + "." + id.method_12832();
    }

    /** Whether this type is in the entity type tag (the tag's rule is over registered ids). */
    public boolean method_20210(class_6862<class_1299<?>> tag) {
        return tag.includes(class_7923.field_41177.method_10221(this));
    }

    public class_2561 method_5897() {
        return class_2561.method_43471(this.method_5882());
    }

    /** Creates an entity from NBT: the type comes from "id", then the entity reads the rest. */
    public static Optional<class_1297> method_5892(class_2487 nbt, class_1937 world) {
        String idString = nbt.method_10558("id");
        class_2960 id = class_2960.method_12829(idString);
        if (id == null) {
            return Optional.empty();
        }
        class_1299<?> type = class_7923.field_41177.method_10223(id);
        if (type == null) {
            return Optional.empty();
        }
        class_1297 entity = type.method_5883(world);
        if (entity == null) {
            return Optional.empty();
        }
        entity.method_5651(nbt);
        return Optional.of(entity);
    }

    @Override
    public String toString() {
        return this.method_5882();
    }

    /**
     * Creates an entity of a type. The type parameter is raw so that a mod constructor taking
     * class_1299<? extends X> fits even when the builder's T could not be inferred from an
     * overloaded constructor reference.
     */
    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        @SuppressWarnings("rawtypes")
        T create(class_1299 type, class_1937 world);
    }

    /** Builder of an entity type. */
    public static class class_1300<T extends class_1297> {
        private final class_4049<T> factory;
        private final class_1311 spawnGroup;
        private float width = 0.6f;
        private float height = 1.8f;
        private boolean saveable = true;
        private int trackingRange = 5;
        private int trackingTickInterval = 3;

        private class_1300(class_4049<T> factory, class_1311 spawnGroup) {
            this.factory = factory;
            this.spawnGroup = spawnGroup;
        }

        public static <T extends class_1297> class_1300<T> method_5903(class_4049<T> factory, class_1311 spawnGroup) {
            return new class_1300<>(factory, spawnGroup);
        }

        public class_1300<T> method_17687(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public class_1300<T> method_27299(int range) {
            this.trackingRange = range;
            return this;
        }

        public class_1300<T> method_27300(int interval) {
            this.trackingTickInterval = interval;
            return this;
        }

        /** Entities of the built type are not written to disk. */
        public class_1300<T> method_5904() {
            this.saveable = false;
            return this;
        }

        /**
         * Builds the type. Generic in its result so that the registration's target type
         * (class_1299<ModEntity>) fixes it when T was left at class_1297 by an overloaded constructor reference.
         */
        @SuppressWarnings("unchecked")
        public <E extends T> class_1299<E> method_5905(String id) {
            // The tracking range and tick interval set on the builder are dropped, and the id goes
            // unused. The game's entity type keeps both tracking values, which decide how far away
            // and how often the server sends the entity to clients.
            return (class_1299<E>) new class_1299<>(this.factory, this.spawnGroup, this.width, this.height, this.saveable);
        }
    }
}
