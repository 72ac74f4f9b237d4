/*
 * The client particle behind WeaponTuMod.MAGIC_WATER, the water magic of the Aqua Staff that
 * AquaStaffHandler spawns around its caster and its marked drowned. It is a plain billboard
 * particle: it starts with the velocity the spawn gave it (spread as every particle spreads it),
 * takes one random sprite of its sprite set (the textures come from the mod's assets) and is drawn
 * translucent. Factory is what WeaponTuClientMod registers for the particle type: Fabric builds
 * one Factory per sprite set, through its constructor, and the factory builds each particle.
 */
package net.dallavio.weapontu.client.particle;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2400;
import net.minecraft.class_3999;
import net.minecraft.class_4002;
import net.minecraft.class_4003;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_707;

@Environment(EnvType.CLIENT)
public class MagicWaterParticle extends class_4003 {

    protected MagicWaterParticle(class_638 world, double x, double y, double z,
                                 double velocityX, double velocityY, double velocityZ, class_4002 sprites) {
        super(world, x, y, z, velocityX, velocityY, velocityZ);
        // One sprite of the set, chosen at random, for the particle's whole life.
        this.method_18140(sprites);
    }

    /**
     * Drawn with the translucent particle sheet, so the water sprites keep their transparency.
     */
    @Override
    public class_3999 method_18122() {
        return class_3999.field_17829;
    }

    /**
     * Builds MagicWaterParticle instances from the sprite set Fabric hands to the constructor
     * (registered as MagicWaterParticle.Factory::new).
     */
    @Environment(EnvType.CLIENT)
    public static class Factory implements class_707<class_2400> {
        private final class_4002 sprites;

        public Factory(class_4002 sprites) {
            this.sprites = sprites;
        }

        @Override
        public class_703 method_3090(class_2400 type, class_638 world, double x, double y, double z,
                                     double velocityX, double velocityY, double velocityZ) {
            return new MagicWaterParticle(world, x, y, z, velocityX, velocityY, velocityZ, sprites);
        }
    }
}
