// Stand-in for Minecraft's StatusEffects (class_1294): the vanilla effects the mod names, registered in the effect registry.
package net.minecraft;

public class class_1294 {
    /**
     * Only these effects exist in this stub, and each is a plain class_1291 with no behaviour.
     * Minecraft's StatusEffects holds more, such as luck, bad omen and hero of the village, and
     * many of them use their own effect subclasses that heal, harm or change attributes.
     */
    public static final class_6880<class_1291> field_5904 = register("speed", class_4081.field_18271, 3402751);
    public static final class_6880<class_1291> field_5909 = register("slowness", class_4081.field_18272, 9154528);
    public static final class_6880<class_1291> field_5917 = register("haste", class_4081.field_18271, 14270531);
    public static final class_6880<class_1291> field_5901 = register("mining_fatigue", class_4081.field_18272, 4866583);
    public static final class_6880<class_1291> field_5910 = register("strength", class_4081.field_18271, 16762624);
    public static final class_6880<class_1291> field_5915 = register("instant_health", class_4081.field_18271, 16262179);
    public static final class_6880<class_1291> field_5921 = register("instant_damage", class_4081.field_18272, 11101546);
    public static final class_6880<class_1291> field_5913 = register("jump_boost", class_4081.field_18271, 16646020);
    public static final class_6880<class_1291> field_5916 = register("nausea", class_4081.field_18272, 5578058);
    public static final class_6880<class_1291> field_5924 = register("regeneration", class_4081.field_18271, 13458603);
    public static final class_6880<class_1291> field_5907 = register("resistance", class_4081.field_18271, 9520880);
    public static final class_6880<class_1291> field_5918 = register("fire_resistance", class_4081.field_18271, 16750848);
    public static final class_6880<class_1291> field_5923 = register("water_breathing", class_4081.field_18271, 10017472);
    public static final class_6880<class_1291> field_5905 = register("invisibility", class_4081.field_18271, 16185078);
    public static final class_6880<class_1291> field_5919 = register("blindness", class_4081.field_18272, 2039587);
    public static final class_6880<class_1291> field_5925 = register("night_vision", class_4081.field_18271, 12779366);
    public static final class_6880<class_1291> field_5903 = register("hunger", class_4081.field_18272, 5797459);
    public static final class_6880<class_1291> field_5911 = register("weakness", class_4081.field_18272, 4738376);
    public static final class_6880<class_1291> field_5899 = register("poison", class_4081.field_18272, 8889187);
    public static final class_6880<class_1291> field_5920 = register("wither", class_4081.field_18272, 7561558);
    public static final class_6880<class_1291> field_5914 = register("health_boost", class_4081.field_18271, 16284963);
    public static final class_6880<class_1291> field_5898 = register("absorption", class_4081.field_18271, 2445989);
    public static final class_6880<class_1291> field_5912 = register("glowing", class_4081.field_18273, 9740385);
    public static final class_6880<class_1291> field_5902 = register("levitation", class_4081.field_18272, 13565951);
    public static final class_6880<class_1291> field_5906 = register("slow_falling", class_4081.field_18271, 15978425);
    public static final class_6880<class_1291> field_5927 = register("conduit_power", class_4081.field_18271, 1950417);
    public static final class_6880<class_1291> field_5900 = register("dolphins_grace", class_4081.field_18271, 8954814);
    public static final class_6880<class_1291> field_38092 = register("darkness", class_4081.field_18272, 2696993);

    private static class_6880<class_1291> register(String id, class_4081 category, int color) {
        return class_2378.method_47985(class_7923.field_41174, class_2960.method_60656(id), new class_1291(category, color));
    }
}
