// Stand-in for Minecraft's DamageSources (class_8109): makes the damage sources of the vanilla damage types.
package net.minecraft;

public class class_8109 {

    /**
     * Each call builds a new source from class_8111's table; the game looks types up in the
     * world's damage type registry and keeps one shared source for each argument-free kind.
     */
    public class_1282 method_48795(class_5321<class_8110> key) {
        return new class_1282(class_8111.entry(key));
    }

    public class_1282 method_48796(class_5321<class_8110> key, class_1297 attacker) {
        return new class_1282(class_8111.entry(key), attacker);
    }

    public class_1282 method_48797(class_5321<class_8110> key, class_1297 source, class_1297 attacker) {
        return new class_1282(class_8111.entry(key), source, attacker);
    }

    public class_1282 method_48794() {
        return method_48795(class_8111.field_42335);
    }

    public class_1282 method_48809() {
        return method_48795(class_8111.field_42336);
    }

    public class_1282 method_48817() {
        return method_48795(class_8111.field_42337);
    }

    public class_1282 method_48827() {
        return method_48795(class_8111.field_42345);
    }

    public class_1282 method_48829() {
        return method_48795(class_8111.field_42347);
    }

    public class_1282 method_48830() {
        return method_48795(class_8111.field_42348);
    }

    public class_1282 method_48831() {
        return method_48795(class_8111.field_42349);
    }

    public class_1282 method_48834() {
        return method_48795(class_8111.field_42354);
    }

    public class_1282 method_48812(class_1309 attacker) {
        return method_48796(class_8111.field_42360, attacker);
    }

    public class_1282 method_48802(class_1657 attacker) {
        return method_48796(class_8111.field_42320, attacker);
    }

    public class_1282 method_48800(class_1297 source, class_1297 attacker) {
        return method_48797(class_8111.field_42327, source, attacker);
    }

    public class_1282 method_48815(class_1297 source, class_1297 attacker) {
        return method_48797(class_8111.field_42329, source, attacker);
    }

    public class_1282 method_48818(class_1297 attacker) {
        return method_48796(class_8111.field_42330, attacker);
    }

    public class_1282 method_48819(class_1297 source, class_1297 attacker) {
        return method_48797(attacker != null && source != null ? class_8111.field_42332 : class_8111.field_42331, source, attacker);
    }

    public class_1282 method_48821(class_1297 attacker) {
        return method_48796(class_8111.field_42333, attacker);
    }
}
