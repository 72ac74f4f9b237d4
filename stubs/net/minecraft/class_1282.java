// Stand-in for Minecraft's DamageSource (class_1282): the damage type with the direct source and the attacker.
package net.minecraft;

public class class_1282 {
    private final class_6880<class_8110> type;
    private final class_1297 source;
    private final class_1297 attacker;
    private final class_243 position;

    public class_1282(class_6880<class_8110> type, class_1297 source, class_1297 attacker, class_243 position) {
        this.type = type;
        this.source = source;
        this.attacker = attacker;
        this.position = position;
    }

    public class_1282(class_6880<class_8110> type, class_1297 source, class_1297 attacker) {
        this(type, source, attacker, null);
    }

    public class_1282(class_6880<class_8110> type, class_243 position) {
        this(type, null, null, position);
    }

    public class_1282(class_6880<class_8110> type, class_1297 attacker) {
        this(type, attacker, attacker, null);
    }

    public class_1282(class_6880<class_8110> type) {
        this(type, null, null, null);
    }

    /** The entity responsible (the shooter of an arrow, the attacking mob or player). */
    public class_1297 method_5529() {
        return attacker;
    }

    /** The entity that hit directly (the arrow itself, or the attacker in melee). */
    public class_1297 method_5526() {
        return source;
    }

    public boolean method_5533() {
        return source == attacker;
    }

    /** Whether the attacker itself hit (not through a projectile or other entity). */
    public boolean method_60489() {
        return source != null && source == attacker;
    }

    public class_243 method_5510() {
        if (position != null) {
            return position;
        }
        return source != null ? source.method_19538() : null;
    }

    public class_243 method_48791() {
        return position;
    }

    public String method_5525() {
        return type.comp_349().comp_1242();
    }

    public class_8110 method_48792() {
        return type.comp_349();
    }

    public class_6880<class_8110> method_48793() {
        return type;
    }

    public boolean method_48789(class_6862<class_8110> tag) {
        return type.method_40230().map(key -> class_8103.contains(tag, key)).orElse(false);
    }

    public boolean method_49708(class_5321<class_8110> key) {
        return type.method_40225(key);
    }

    public boolean method_5538() {
        return attacker instanceof class_1657 player && player.method_7337();
    }

    public class_2561 method_5506(class_1309 killed) {
        String key = "death.attack." + method_5525();
        // With an attacker, this stub uses the ".player" key. Minecraft's DamageSource instead
        // uses the plain key with the attacker's name, or ".item" for a custom-named weapon. It
        // keeps ".player" for a death with no source whose victim has a prime adversary.
        if (attacker != null) {
            return class_2561.method_43469(key + ".player", killed.method_5476(), attacker.method_5476());
        }
        return class_2561.method_43469(key, killed.method_5476());
    }

    @Override
    public String toString() {
        return "DamageSource (" + method_5525() + ")";
    }
}
