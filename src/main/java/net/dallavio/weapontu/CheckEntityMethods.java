/*
 * On mod initialization, writes to methods_dump.txt in the working directory. It lists every
 * method declared by class_1799 with its return type, then every field declared by class_9334.
 * Private members are included; inherited ones are not.
 */
package net.dallavio.weapontu;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1799;
import net.minecraft.class_9334;

public class CheckEntityMethods implements ModInitializer {
    @Override
    public void onInitialize() {
        try (PrintWriter out = new PrintWriter(new FileWriter("methods_dump.txt"))) {
            out.println("ItemStack methods:");
            for (Method m : class_1799.class.getDeclaredMethods()) {
                out.println(m.getName() + " " + m.getReturnType().getName());
            }
            out.println("DataComponentTypes fields:");
            for (Field f : class_9334.class.getDeclaredFields()) {
                out.println(f.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
