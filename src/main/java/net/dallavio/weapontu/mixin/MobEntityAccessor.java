package net.dallavio.weapontu.mixin;

import net.minecraft.class_1308;
import net.minecraft.class_1355;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1308.class)
public interface MobEntityAccessor {

    /**
     * The mob's own goals. HypnosisHandler and TrackerPackItem add and remove goals here.
     */
    @Accessor("goalSelector")
    class_1355 getGoalSelector();

    /**
     * The mob's target goals, where GuardianCannonHandler adds its targeting goal.
     */
    @Accessor("targetSelector")
    class_1355 getTargetSelector();
}
