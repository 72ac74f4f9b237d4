/*
 * Checks items that act when a held use is released: useAndRelease presses use with the main hand,
 * runs the given ticks, then lets go. The thrown item leaves the hand, its flight state sits in a
 * handler map keyed by the player's UUID, and ticks move its display entity until the item is back
 * in hand. A sneaking release of the trident dashes the player instead of throwing.
 */
package net.dallavio.weapontu;

import static org.junit.jupiter.api.Assertions.*;

import net.dallavio.weapontu.handler.ArachneHandler;
import net.dallavio.weapontu.handler.PoseidonTridentHandler;
import net.fabricmc.loader.impl.StandInHost;
import net.minecraft.class_1268;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

/** Items whose job runs when a held use is released. */
class ReleaseThrowTest extends HostTest {

    /** Right-click, hold for the given ticks, let go. */
    private void useAndRelease(class_3222 player, int heldTicks) {
        // Use stays held across the ticks, and the release is what sets off the throw.
        StandInHost.useItem(player, class_1268.field_5808);
        tick(heldTicks);
        StandInHost.releaseUseItem(player);
    }

    // W26 arachne_sceptre
    @Test
    void releasedArachneSceptreFliesOutAndComesBack() {
        class_3222 p = join("RelArachne1");
        p.method_5808(0, 64, 0, 0f, 0f);
        hold(p, ModItems.ARACHNE_SCEPTRE);

        useAndRelease(p, 15);

        ArachneHandler.SceptreState flight = ArachneHandler.SCEPTRES.get(p.method_5667());
        assertNotNull(flight);
        assertTrue(p.method_6047().method_7960(), "sceptre left the hand");
        class_243 thrownAt = flight.display.method_19538();
        tick(3);
        // Three ticks at 2 blocks each put the display 6 further along z.
        assertEquals(thrownAt.field_1350 + 6.0, flight.display.method_19538().field_1350, 1e-6); // 2 blocks a tick, along the look

        // 80 more ticks cover the flight out and back, and the map entry goes when the sceptre
        // returns.
        tick(80);
        assertFalse(ArachneHandler.SCEPTRES.containsKey(p.method_5667()));
        assertTrue(p.method_6047().method_31574(ModItems.ARACHNE_SCEPTRE), "sceptre came back");
    }

    // W28 poseidon_trident
    @Test
    void releasedPoseidonTridentIsThrownAndSneakReleaseDashes() {
        class_3222 thrower = join("RelPoseidon1");
        thrower.method_5808(0, 64, 0, 0f, 0f);
        hold(thrower, ModItems.POSEIDON_TRIDENT);
        useAndRelease(thrower, 15);

        PoseidonTridentHandler.ThrowState flight = PoseidonTridentHandler.THROWN.get(thrower.method_5667());
        assertNotNull(flight);
        assertTrue(thrower.method_6047().method_7960(), "trident left the hand");
        double thrownZ = flight.display.method_19538().field_1350;
        tick(1);
        // 2.8 times 0.99 gives 2.772 for the first tick.
        assertEquals(thrownZ + 2.772, flight.display.method_19538().field_1350, 1e-6); // 2.8 a tick, less drag
        tick(70);
        assertTrue(thrower.method_6047().method_31574(ModItems.POSEIDON_TRIDENT), "trident came back");

        class_3222 dasher = join("RelPoseidon2");
        dasher.method_5808(10, 64, 0, 0f, 0f);
        hold(dasher, ModItems.POSEIDON_TRIDENT);
        // This player sneaks, so the same release dashes and throws nothing.
        dasher.method_5660(true);
        double zBefore = dasher.method_18798().field_1350;
        useAndRelease(dasher, 15);

        assertEquals(zBefore + 3.6, dasher.method_18798().field_1350, 1e-6); // 3.0 * 1.2 along the look (yaw 0: +z)
        assertFalse(PoseidonTridentHandler.THROWN.containsKey(dasher.method_5667()));
        // The dash still starts the trident's item cooldown.
        assertTrue(dasher.method_7357().method_7904(ModItems.POSEIDON_TRIDENT));
    }
}
