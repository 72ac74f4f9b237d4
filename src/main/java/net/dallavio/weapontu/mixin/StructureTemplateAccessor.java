/*
 * Exposes class_3499's private blockInfoLists field through a Mixin-generated getter, so other
 * code can read the template's block info entries.
 */
package net.dallavio.weapontu.mixin;

import java.util.List;

import net.minecraft.class_3499;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor for StructureTemplate's private blockInfoLists field.
 */
@Mixin(class_3499.class)
public interface StructureTemplateAccessor {
    @Accessor("blockInfoLists")
    List<class_3499.class_5162> weapontu$getBlockInfoLists();
}
