/*
 * Keeps a minimum 200-block spacing between structure starts whose registry identifier namespace
 * is "weapontu" or "battlemansion", and tracks that spacing separately for each chunk generator. A
 * HEAD injection on createStructureStart vetoes a chunk that lies too close to a chunk already
 * recorded. A RETURN injection records each chunk whose returned start passes method_16657. Both
 * namespaces share one set per generator, so a battlemansion start also keeps weapontu starts
 * away, and the other way round. The veto only sees starts that the RETURN hook has already
 * recorded.
 */
package net.dallavio.weapontu.mixin;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.class_1923;
import net.minecraft.class_1959;
import net.minecraft.class_1966;
import net.minecraft.class_2794;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3449;
import net.minecraft.class_3485;
import net.minecraft.class_5455;
import net.minecraft.class_5539;
import net.minecraft.class_6880;
import net.minecraft.class_7138;
import net.minecraft.class_7924;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps "weapontu" and "battlemansion" structures at least 200 blocks apart
 * for each chunk generator.
 */
@Mixin(class_3195.class)
public abstract class StructureGenerationMixin {
    /**
     * With weak keys, a generator's chunk set can be dropped once nothing else holds that
     * generator. The outer map is synchronized and each value is a concurrent set, so the HEAD
     * hook can iterate a set while another thread adds to it.
     */
    private static final Map<class_2794, Set<class_1923>> GENERATED_CUSTOM_STRUCTURE_CHUNKS =
            Collections.synchronizedMap(new WeakHashMap<>());

    @Inject(method = "createStructureStart", at = @At("HEAD"), cancellable = true)
    private void weapontu$checkStructureSpacing(class_5455 registryAccess, class_2794 chunkGenerator,
            class_1966 biomeSource, class_7138 randomState, class_3485 structureTemplateManager, long seed,
            class_1923 chunkPos, int references, class_5539 heightAccessor,
            Predicate<class_6880<class_1959>> biomePredicate, CallbackInfoReturnable<class_3449> cir) {
        class_2960 id = resolveStructureId(registryAccess);
        if (id == null) return;
        if (!id.method_12836().equals("weapontu") && !id.method_12836().equals("battlemansion")) return;

        Set<class_1923> existing = GENERATED_CUSTOM_STRUCTURE_CHUNKS.get(chunkGenerator);
        if (existing != null && !existing.isEmpty()) {
            // This is 200 blocks squared. Chunk offsets are scaled by 16, so positions are
            // compared at chunk origins. Example: chunks 12 apart on x give 192 blocks, and 36864
            // < 40000, so the chunk is rejected. Chunks 13 apart give 208 blocks, 43264, so it is
            // allowed.
            double minBlockDistSq = 40000.0;
            for (class_1923 prev : existing) {
                double dx = (chunkPos.field_9181 - prev.field_9181) * 16.0;
                double dz = (chunkPos.field_9180 - prev.field_9180) * 16.0;
                if (dx * dx + dz * dz < minBlockDistSq) {
                    // Setting the return value at HEAD skips the original method body entirely.
                    cir.setReturnValue(class_3449.field_16713);
                    return;
                }
            }
        }
    }

    @Inject(method = "createStructureStart", at = @At("RETURN"))
    private void weapontu$recordStructureChunk(class_5455 registryAccess, class_2794 chunkGenerator,
            class_1966 biomeSource, class_7138 randomState, class_3485 structureTemplateManager, long seed,
            class_1923 chunkPos, int references, class_5539 heightAccessor,
            Predicate<class_6880<class_1959>> biomePredicate, CallbackInfoReturnable<class_3449> cir) {
        class_3449 start = cir.getReturnValue();
        if (start != null && start.method_16657()) {
            class_2960 id = resolveStructureId(registryAccess);
            if (id != null && (id.method_12836().equals("weapontu") || id.method_12836().equals("battlemansion"))) {
                synchronized (GENERATED_CUSTOM_STRUCTURE_CHUNKS) {
                    GENERATED_CUSTOM_STRUCTURE_CHUNKS.computeIfAbsent(chunkGenerator,
                            k -> ConcurrentHashMap.newKeySet()).add(chunkPos);
                }
            }
        }
    }

    private class_2960 resolveStructureId(class_5455 registryAccess) {
        if (registryAccess == null) return null;
        return registryAccess.method_33310(class_7924.field_41246)
                .map(reg -> reg.method_10221((class_3195) (Object) this)).orElse(null);
    }
}
