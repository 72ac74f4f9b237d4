/*
 * Prints to standard output each public class_9334 field name containing ENCHANT, matched
 * case-sensitively.
 */
package net.dallavio.weapontu;

import java.lang.reflect.Field;

import net.minecraft.class_9334;

public class CheckEnchant {
    public static void check() {
        for (Field f : class_9334.class.getFields()) {
            if (f.getName().contains("ENCHANT")) {
                System.out.println(f.getName());
            }
        }
    }
}
