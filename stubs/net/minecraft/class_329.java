// Stand-in for Minecraft's InGameHud (class_329): the in-game overlay; the stand-in's own parts draw nothing
// (the mod adds its HUDs here through InGameHudMixin, which the stand-in does not apply).
package net.minecraft;

public class class_329 {
    public void method_1753(class_332 context, class_9779 tickCounter) {
    }
}
