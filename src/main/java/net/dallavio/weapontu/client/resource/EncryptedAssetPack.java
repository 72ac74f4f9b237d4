/*
 * The place where the mod's hidden (encrypted) asset pack would be opened: the lang files, models,
 * textures, sounds and hats.json that the released mod carried only in encrypted form. By this
 * project's rules nothing hidden is decoded or reconstructed, so this class holds no decoder and no
 * key, and no encrypted pack ships here. init() therefore only records that none was found,
 * isEncrypted() answers false, openFileStream answers null for every path, and getProvider() gives
 * a provider that adds no pack. Only the members the callers use are here: WeaponTuClientMod calls
 * init(), ResourcePackManagerMixin adds getProvider() when isEncrypted() is true, and HatManager
 * falls back to openFileStream for assets/weapontu/hats.json.
 *
 * The class carries no client-only annotation because HatManager, which also runs on a dedicated
 * server, calls openFileStream.
 */
package net.dallavio.weapontu.client.resource;

import java.io.InputStream;

import net.minecraft.class_3285;

public final class EncryptedAssetPack {
    /**
     * Set once by init(). It stays false here, since no encrypted pack ships with this build.
     */
    private static boolean encrypted = false;

    /**
     * The provider handed to resource pack managers. It registers no pack profile.
     */
    private static final class_3285 PROVIDER = profileAdder -> {
        // No hidden pack ships, so there is nothing to offer.
    };

    private EncryptedAssetPack() {
    }

    /**
     * Called once at client start, before renderers and reload listeners are registered. With no
     * encrypted pack present it leaves the class in its "not encrypted" state.
     */
    public static void init() {
        encrypted = false;
    }

    /**
     * Whether an encrypted asset pack is in use; false here, so ResourcePackManagerMixin adds
     * nothing.
     */
    public static boolean isEncrypted() {
        return encrypted;
    }

    /**
     * The pack provider for ResourcePackManagerMixin. It adds no pack.
     */
    public static class_3285 getProvider() {
        return PROVIDER;
    }

    /**
     * Opens one file of the hidden pack by its path inside the pack (for example
     * "assets/weapontu/hats.json"). No hidden pack ships, so the answer is always null, which
     * callers treat as "not found".
     */
    public static InputStream openFileStream(String path) {
        return null;
    }
}
