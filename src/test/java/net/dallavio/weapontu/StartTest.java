/*
 * Checks that the launched server loads the mod by running the cooldown get command as a joined
 * player and matching the start of the reply key.
 */
package net.dallavio.weapontu;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

class StartTest extends HostTest {
    @Test
    void launcherLoadsTheModAndItsCommandAnswersAJoinedPlayer() {
        class_3222 steve = join("Steve");

        run(steve, "/weapontu cd get excalibur_rightclick");

        assertTrue(wasTold(steve, "command.weapontu.cd.get[item.weapontu.excalibur"), () -> "told: " + told(steve));
    }
}
