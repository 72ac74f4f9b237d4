/*
 * Keeps one client-wide, synchronized, weak-keyed map from villager render state objects to a
 * chosen texture. Whatever fills a render state records a texture here, and the drawing code reads
 * it back later. An entry goes away when its state object becomes unreachable, or sooner through
 * removeCustomTexture.
 */
package net.dallavio.weapontu.client;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.renderer.entity.state.VillagerRenderState;
import net.minecraft.resources.Identifier;

/**
 * Shared client-side map from villager render states to the custom texture selected for them.
 */
@Environment(EnvType.CLIENT)
public final class VillagerClientTextureState {
    /**
     * Client render state -> custom texture for that state object.
     *
     * <p>Weak keys so state objects from old frames can be GCed and not retained indefinitely.</p>
     */
    private static final Map<VillagerRenderState, Identifier> CUSTOM_TEXTURES =
            Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Holds only static members; the private constructor stops anyone from creating instances.
     */
    private VillagerClientTextureState() {
    }

    /** Check if a villager state has a custom texture selected. */
    public static boolean isCustomVillagerState(Object state) {
        // Takes Object so callers need no cast; a key that was never stored gives false.
        return CUSTOM_TEXTURES.containsKey(state);
    }

    /** Cache a custom texture for a villager state. */
    public static void putCustomTexture(VillagerRenderState state, Identifier texture) {
        CUSTOM_TEXTURES.put(state, texture);
    }

    /** Remove the custom texture for a villager state. */
    public static void removeCustomTexture(VillagerRenderState state) {
        CUSTOM_TEXTURES.remove(state);
    }

    /** Retrieve the custom texture for a state, or {@code null} when none is set. */
    public static Identifier getCustomTexture(VillagerRenderState state) {
        // A null result can also mean null was stored as the texture.
        return CUSTOM_TEXTURES.get(state);
    }
}
