/*
 * Standalone entry point that loads the named components class by reflection and prints each
 * public field name containing ENCHANT; any exception, such as the class not being found, is
 * printed and then swallowed.
 */
package net.dallavio.weapontu;

import java.lang.reflect.Field;

public class DumpComponents {
	public static void main(String[] args) {
		try {
			Class<?> clazz = Class.forName("net.minecraft.class_9334");
			for (Field f : clazz.getFields()) {
				if (f.getName().contains("ENCHANT")) {
					System.out.println(f.getName());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
