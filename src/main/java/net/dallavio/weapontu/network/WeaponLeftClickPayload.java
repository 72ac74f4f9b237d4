/*
 * Defines a field-free message under the weapontu:weapon_left_click id; its arrival alone is the
 * signal.
 */
package net.dallavio.weapontu.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Empty payload signalling a weapon left click.
 */
public record WeaponLeftClickPayload() implements class_8710 {

    public static final class_8710.class_9154<WeaponLeftClickPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("weapontu", "weapon_left_click"));

    /**
     * The codec is built from one instance created here, since the record has no state to read or
     * write.
     */
    public static final class_9139<class_9129, WeaponLeftClickPayload> CODEC =
            class_9139.method_56431(new WeaponLeftClickPayload());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
