// Stand-in for Minecraft's FluidTags (class_3486): water and lava (flowing or still).
package net.minecraft;

public final class class_3486 {
    private class_3486() {
    }

    private static final class_5321<class_2378<class_3611>> FLUID = class_5321.method_29180(class_2960.method_60656("fluid"));

    /**
     * Membership is a fixed id test here; Minecraft fills fluid tags from data packs, which may
     * add fluids.
     */
    public static final class_6862<class_3611> field_15517 = class_6862.of(FLUID, class_2960.method_60656("water"),
            id -> id.equals(class_2960.method_60656("water")) || id.equals(class_2960.method_60656("flowing_water")));

    public static final class_6862<class_3611> field_15518 = class_6862.of(FLUID, class_2960.method_60656("lava"),
            id -> id.equals(class_2960.method_60656("lava")) || id.equals(class_2960.method_60656("flowing_lava")));
}
