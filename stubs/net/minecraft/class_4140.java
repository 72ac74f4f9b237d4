// Stand-in for Minecraft's MemoryModuleType (class_4140): the kinds of memory a brain holds; the ones the mod reads or clears.
package net.minecraft;

import java.util.UUID;

public class class_4140<U> {
    /**
     * These are typed Object here; in the game, home, job_site and meeting_point hold a global
     * position.
     */
    public static final class_4140<Object> field_18451 = new class_4140<>("home");
    public static final class_4140<Object> field_18452 = new class_4140<>("job_site");
    public static final class_4140<Object> field_18453 = new class_4140<>("meeting_point");
    public static final class_4140<UUID> field_22333 = new class_4140<>("angry_at");
    public static final class_4140<Object> field_22342 = new class_4140<>("field_22342");
    public static final class_4140<Object> field_22354 = new class_4140<>("field_22354");
    public static final class_4140<class_1309> field_22355 = new class_4140<>("attack_target");
    public static final class_4140<Object> field_25361 = new class_4140<>("field_25361");
    public static final class_4140<class_1309> field_30243 = new class_4140<>("nearest_attackable");
    public static final class_4140<class_3902> field_38103 = new class_4140<>("dig_cooldown");
    public static final class_4140<Object> field_38104 = new class_4140<>("field_38104");
    public static final class_4140<Object> field_38105 = new class_4140<>("field_38105");
    public static final class_4140<Object> field_38106 = new class_4140<>("field_38106");
    public static final class_4140<Object> field_38107 = new class_4140<>("field_38107");
    public static final class_4140<class_1309> field_38108 = new class_4140<>("roar_target");
    public static final class_4140<Object> field_38109 = new class_4140<>("field_38109");
    public static final class_4140<Object> field_38113 = new class_4140<>("field_38113");

    private final String name;

    private class_4140(String name) {
        this.name = name;
    }

    /**
     * This stub returns the bare name, while the game prints the registry id with its namespace.
     */
    @Override
    public String toString() {
        return this.name;
    }
}
