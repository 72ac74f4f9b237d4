/*
 * Adds EncryptedAssetPack's provider to a class_3283 right after it is constructed, but only when
 * EncryptedAssetPack.isEncrypted() is true. A manager is left unchanged if any of its providers is
 * a class_3286 or has a class name containing "datapack". Only managers without such providers
 * gain the extra entry.
 */
package net.dallavio.weapontu.mixin.client;

import java.util.HashSet;
import java.util.Set;

import net.dallavio.weapontu.client.resource.EncryptedAssetPack;
import net.minecraft.class_3283;
import net.minecraft.class_3285;
import net.minecraft.class_3286;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Inject encrypted resource pack provider into ResourcePackManager constructor.
 */
@Mixin(class_3283.class)
public class ResourcePackManagerMixin {

    @Shadow @Final @Mutable
    private Set<class_3285> field_14227; // providers set

    @Inject(method = "<init>", at = @At("RETURN"))
    private void weapontu$addEncryptedPackProvider(class_3285[] providers, CallbackInfo ci) {
        if (!EncryptedAssetPack.isEncrypted()) {
            return;
        }
        // A single matching provider returns early, so nothing is added to that manager.
        for (class_3285 provider : providers) {
            if (provider instanceof class_3286 || provider.getClass().getName().toLowerCase().contains("datapack")) {
                return;
            }
        }
        // Any set that is not a HashSet is first copied into one, so that add works on a
        // modifiable set. The @Mutable shadow is what allows this final field to be reassigned.
        if (!(field_14227 instanceof HashSet)) {
            field_14227 = new HashSet<>(field_14227);
        }
        field_14227.add(EncryptedAssetPack.getProvider());
    }
}
