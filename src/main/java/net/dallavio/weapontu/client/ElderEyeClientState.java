/*
 * Client-side record of which skin to draw on each caster's body, keyed by caster UUID and read
 * per caster through getSkin.
 */
package net.dallavio.weapontu.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ElderEyeClientState {
    // Map: caster UUID -> skin UUID to render on their body. Cleared when possession ends.
    private static final Map<UUID, UUID> POSSESSED_SKINS = new ConcurrentHashMap<>();

    private ElderEyeClientState() {
    }

    public static void setPossessedSkin(UUID casterId, UUID targetSkinUuid) {
        // A null UUID, or one whose two halves are both zero, clears the entry instead of storing
        // it. Filtering null here also keeps it out of the ConcurrentHashMap, which rejects null
        // values.
        if (targetSkinUuid == null || (targetSkinUuid.getMostSignificantBits() == 0L && targetSkinUuid.getLeastSignificantBits() == 0L)) {
            POSSESSED_SKINS.remove(casterId);
        } else {
            POSSESSED_SKINS.put(casterId, targetSkinUuid);
        }
    }

    public static void clearPossessedSkin(UUID casterId) {
        POSSESSED_SKINS.remove(casterId);
    }

    /**
     * Returns null when the caster has no possessed skin.
     */
    public static UUID getSkin(UUID casterId) {
        return POSSESSED_SKINS.get(casterId);
    }
}
