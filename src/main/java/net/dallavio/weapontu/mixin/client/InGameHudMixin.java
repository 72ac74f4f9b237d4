/*
 * Draws the mod's HUD elements every time the in-game HUD renders. The hook injects at the tail of
 * render and passes each element the same context and tick counter. Running at TAIL places these
 * elements over everything the normal HUD drew in that call, chat included.
 */
package net.dallavio.weapontu.mixin.client;

import net.dallavio.weapontu.client.hud.AquaStaffHud;
import net.dallavio.weapontu.client.hud.CycloneBossBarHud;
import net.dallavio.weapontu.client.hud.DurationBarHud;
import net.dallavio.weapontu.client.hud.ElderEyeChannelHud;
import net.dallavio.weapontu.client.hud.ExcaliburChargeHud;
import net.dallavio.weapontu.client.hud.SakuraHud;
import net.dallavio.weapontu.client.hud.SlasherBossBarHud;
import net.dallavio.weapontu.client.hud.WeaponAmmoHud;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
public class InGameHudMixin {

    @Inject(method = "render", at = @At("TAIL"))
    private void renderSakuraHudAfterChat(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
        // Call order is draw order, so later entries such as ExcaliburChargeHud paint over earlier
        // ones where they overlap.
        SakuraHud.render(context, tickCounter);
        WeaponAmmoHud.render(context, tickCounter);
        ElderEyeChannelHud.render(context, tickCounter);
        SlasherBossBarHud.render(context, tickCounter);
        CycloneBossBarHud.render(context, tickCounter);
        DurationBarHud.render(context, tickCounter);
        AquaStaffHud.render(context, tickCounter);
        ExcaliburChargeHud.render(context, tickCounter);
    }
}
