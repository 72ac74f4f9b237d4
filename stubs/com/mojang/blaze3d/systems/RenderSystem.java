// Stand-in for Mojang's RenderSystem (com.mojang.blaze3d.systems): GPU state switches; nothing is drawn, so they do nothing.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {
    }

    public static void enableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void disableBlend() {
    }
}
