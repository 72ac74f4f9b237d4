// Stand-in for Minecraft's DisplayEntity (class_8113): transformation, billboard, brightness, interpolation and view settings kept as plain state; item and block displays nested.
package net.minecraft;

public abstract class class_8113 extends class_1297 {
    /**
     * These settings are plain fields here; the game keeps them in the data tracker so that they
     * reach clients.
     */
    private class_4590 transformation = class_4590.identity();
    private class_8114 billboardMode = class_8114.field_42406;
    private float viewRange = 1.0f;
    private float shadowRadius = 0.0f;
    private float shadowStrength = 1.0f;
    private float displayWidth = 0.0f;
    private float displayHeight = 0.0f;
    private int interpolationDuration = 0;
    private int startInterpolation = 0;
    private int teleportDuration = 0;
    private int glowColorOverride = -1;
    // -1 means "no brightness override" (the display takes the light of its surroundings).
    private int blockLight = -1;
    private int skyLight = -1;

    protected class_8113(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    public void method_48849(class_4590 transformation) {
        this.transformation = transformation != null ? transformation : class_4590.identity();
    }

    public class_4590 getTransformation() {
        return transformation;
    }

    public void method_48847(class_8114 mode) {
        this.billboardMode = mode != null ? mode : class_8114.field_42406;
    }

    public class_8114 getBillboardMode() {
        return billboardMode;
    }

    public void method_48861(float viewRange) {
        this.viewRange = viewRange;
    }

    public float getViewRange() {
        return viewRange;
    }

    public void method_48873(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public void method_48875(float shadowStrength) {
        this.shadowStrength = shadowStrength;
    }

    public float getShadowStrength() {
        return shadowStrength;
    }

    public void method_52524(int ticks) {
        this.interpolationDuration = ticks;
    }

    public int getInterpolationDuration() {
        return interpolationDuration;
    }

    public void method_52525(int ticks) {
        this.startInterpolation = ticks;
    }

    public int getStartInterpolation() {
        return startInterpolation;
    }

    public void method_52526(int ticks) {
        this.teleportDuration = ticks;
    }

    public int getTeleportDuration() {
        return teleportDuration;
    }

    public float getDisplayWidth() {
        return displayWidth;
    }

    public float getDisplayHeight() {
        return displayHeight;
    }

    public int getGlowColorOverride() {
        return glowColorOverride;
    }

    public int getBlockLight() {
        return blockLight;
    }

    public int getSkyLight() {
        return skyLight;
    }

    // Entity hooks: a display tracks nothing through the data tracker.
    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }

    // Writes the display settings under the keys the game's /data uses.
    @Override
    protected void method_5652(class_2487 nbt) {
        class_2487 t = new class_2487();
        t.method_10566("translation", floats(transformation.translation().x, transformation.translation().y, transformation.translation().z));
        org.joml.Quaternionf l = transformation.leftRotation();
        t.method_10566("left_rotation", floats(l.x, l.y, l.z, l.w));
        t.method_10566("scale", floats(transformation.scale().x, transformation.scale().y, transformation.scale().z));
        org.joml.Quaternionf r = transformation.rightRotation();
        t.method_10566("right_rotation", floats(r.x, r.y, r.z, r.w));
        nbt.method_10566("transformation", t);
        nbt.method_10582("billboard", billboardMode.id);
        nbt.method_10548("view_range", viewRange);
        nbt.method_10548("shadow_radius", shadowRadius);
        nbt.method_10548("shadow_strength", shadowStrength);
        nbt.method_10548("width", displayWidth);
        nbt.method_10548("height", displayHeight);
        nbt.method_10569("interpolation_duration", interpolationDuration);
        nbt.method_10569("start_interpolation", startInterpolation);
        nbt.method_10569("teleport_duration", teleportDuration);
        nbt.method_10569("glow_color_override", glowColorOverride);
        if (blockLight >= 0 && skyLight >= 0) {
            class_2487 b = new class_2487();
            b.method_10569("block", blockLight);
            b.method_10569("sky", skyLight);
            nbt.method_10566("brightness", b);
        }
    }

    // Reads back the keys present; absent keys leave the current value.
    @Override
    protected void method_5749(class_2487 nbt) {
        if (nbt.method_10545("transformation")) {
            class_2487 t = nbt.method_10562("transformation");
            // Only the compound form with four named lists is read here, while the game also
            // accepts a 16-float matrix list.
            float[] tr = readFloats(t, "translation", 0f, 0f, 0f);
            float[] lr = readFloats(t, "left_rotation", 0f, 0f, 0f, 1f);
            float[] sc = readFloats(t, "scale", 1f, 1f, 1f);
            float[] rr = readFloats(t, "right_rotation", 0f, 0f, 0f, 1f);
            this.transformation = new class_4590(new org.joml.Vector3f(tr[0], tr[1], tr[2]),
                    new org.joml.Quaternionf(lr[0], lr[1], lr[2], lr[3]),
                    new org.joml.Vector3f(sc[0], sc[1], sc[2]),
                    new org.joml.Quaternionf(rr[0], rr[1], rr[2], rr[3]));
        }
        if (nbt.method_10545("billboard")) {
            class_8114 mode = class_8114.byName(nbt.method_10558("billboard"));
            if (mode != null) this.billboardMode = mode;
        }
        if (nbt.method_10545("view_range")) this.viewRange = nbt.method_10583("view_range");
        if (nbt.method_10545("shadow_radius")) this.shadowRadius = nbt.method_10583("shadow_radius");
        if (nbt.method_10545("shadow_strength")) this.shadowStrength = nbt.method_10583("shadow_strength");
        if (nbt.method_10545("width")) this.displayWidth = nbt.method_10583("width");
        if (nbt.method_10545("height")) this.displayHeight = nbt.method_10583("height");
        if (nbt.method_10545("interpolation_duration")) this.interpolationDuration = nbt.method_10550("interpolation_duration");
        if (nbt.method_10545("start_interpolation")) this.startInterpolation = nbt.method_10550("start_interpolation");
        if (nbt.method_10545("teleport_duration")) this.teleportDuration = nbt.method_10550("teleport_duration");
        if (nbt.method_10545("glow_color_override")) this.glowColorOverride = nbt.method_10550("glow_color_override");
        if (nbt.method_10545("brightness")) {
            class_2487 b = nbt.method_10562("brightness");
            this.blockLight = Math.max(0, Math.min(15, b.method_10550("block")));
            this.skyLight = Math.max(0, Math.min(15, b.method_10550("sky")));
        }
    }

    private static class_2499 floats(float... values) {
        class_2499 list = new class_2499();
        for (float v : values) list.add(class_2494.method_23244(v));
        return list;
    }

    private static float[] readFloats(class_2487 nbt, String key, float... defaults) {
        if (!nbt.method_10545(key)) return defaults;
        class_2499 list = nbt.method_10554(key, 5);
        if (list.size() != defaults.length) return defaults;
        float[] out = new float[defaults.length];
        for (int i = 0; i < out.length; i++) out[i] = list.method_10604(i);
        return out;
    }

    // Billboard mode: which axes the display turns to face the viewer.
    public enum class_8114 {
        field_42406("fixed"),
        field_42407("vertical"),
        field_42408("horizontal"),
        field_42409("center");

        public final String id;

        class_8114(String id) {
            this.id = id;
        }

        static class_8114 byName(String name) {
            for (class_8114 mode : values()) if (mode.id.equals(name)) return mode;
            return null;
        }
    }

    // Block display: shows one block state.
    public static class class_8115 extends class_8113 implements net.dallavio.weapontu.mixin.BlockDisplayAccessor {
        private class_2680 blockState = class_2246.field_10124.method_9564();

        public class_8115(class_1299<?> type, class_1937 world) {
            super(type, world);
        }

        public void method_48883(class_2680 state) {
            this.blockState = state;
        }

        public class_2680 getBlockState() {
            return blockState;
        }

        public void callSetBlockState(class_2680 state) {
            method_48883(state);
        }

        @Override
        protected void method_5652(class_2487 nbt) {
            super.method_5652(nbt);
            // Only the block's id is written and read back, as its default state, so block state
            // properties are lost; the game saves them under Properties.
            class_2487 bs = new class_2487();
            bs.method_10582("Name", class_7923.field_41175.method_10221(blockState.method_26204()).toString());
            nbt.method_10566("block_state", bs);
        }

        @Override
        protected void method_5749(class_2487 nbt) {
            super.method_5749(nbt);
            if (nbt.method_10545("block_state")) {
                class_2960 id = class_2960.method_12829(nbt.method_10562("block_state").method_10558("Name"));
                class_2248 block = id != null ? class_7923.field_41175.method_10223(id) : null;
                if (block != null) this.blockState = block.method_9564();
            }
        }
    }

    // Item display: shows one item stack in a model transformation mode.
    public static class class_8122 extends class_8113 {
        private class_1799 itemStack = class_1799.field_8037;
        /**
         * Starts as null here, where the game's item display starts at none.
         */
        private class_811 itemDisplayContext = null;

        public class_8122(class_1299<?> type, class_1937 world) {
            super(type, world);
        }

        public void method_48897(class_1799 stack) {
            this.itemStack = stack;
        }

        public class_1799 getItemStack() {
            return itemStack;
        }

        public void method_48896(class_811 context) {
            this.itemDisplayContext = context;
        }

        public class_811 getItemDisplayContext() {
            return itemDisplayContext;
        }

        @Override
        protected void method_5652(class_2487 nbt) {
            super.method_5652(nbt);
            // The item stack itself is not saved here, unlike the game, which also writes it under
            // item.
            String mode = contextName(itemDisplayContext);
            nbt.method_10582("item_display", mode);
        }

        @Override
        protected void method_5749(class_2487 nbt) {
            super.method_5749(nbt);
            if (nbt.method_10545("item_display")) {
                this.itemDisplayContext = contextByName(nbt.method_10558("item_display"));
            }
        }

        /**
         * gui and ground are written as none, and none, gui or ground read back as null; the game
         * saves and reads all nine modes by name.
         */
        private static String contextName(class_811 context) {
            if (context == null) return "none";
            if (context == class_811.field_4319) return "fixed";
            if (context == class_811.field_4316) return "head";
            if (context == class_811.field_4320) return "thirdperson_righthand";
            if (context == class_811.field_4323) return "thirdperson_lefthand";
            if (context == class_811.field_4322) return "firstperson_righthand";
            if (context == class_811.field_4321) return "firstperson_lefthand";
            return "none";
        }

        private static class_811 contextByName(String name) {
            return switch (name) {
                case "fixed" -> class_811.field_4319;
                case "head" -> class_811.field_4316;
                case "thirdperson_righthand" -> class_811.field_4320;
                case "thirdperson_lefthand" -> class_811.field_4323;
                case "firstperson_righthand" -> class_811.field_4322;
                case "firstperson_lefthand" -> class_811.field_4321;
                default -> null;
            };
        }
    }
}
