/*
 * Reuses the class_1706 screen handler as a name-entry screen for the death note. The constructor
 * puts a named paper into slot 0 of field_22480. When the player takes the result stack, the
 * overridden method_24923 reads the stack's name, passes it to DeathNoteHandler.processTargetName
 * with the sneaking state fixed at construction, and closes the screen.
 */
package net.dallavio.weapontu.handler;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1706;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3914;
import net.minecraft.class_9334;

public class DeathNoteScreenHandler extends class_1706 {

    private final class_3222 player;
    private final boolean isSneaking;

    public DeathNoteScreenHandler(int syncId, class_1661 inventory, class_3914 context, class_3222 player, boolean isSneaking) {
        super(syncId, inventory, context);
        this.player = player;
        this.isSneaking = isSneaking;

        // Đổ một tờ giấy vào slot đầu tiên (Input)
        class_1799 paper = new class_1799(class_1802.field_8407);
        paper.method_57379(class_9334.field_49631, class_2561.method_43471("message.weapontu.deathnotescreenhandler.37"));
        this.field_22480.method_5447(0, paper);
    }

    @Override
    protected void method_24923(class_1657 player, class_1799 stack) {
        // Khi người chơi cầm tờ giấy Output ra thì chạy xử lý tên
        super.method_24923(player, stack);

        String targetName = stack.method_7964().getString();
        // Processing happens only where method_8608 is false, so the mark runs once on the server.
        // The cast assumes the server-side player there is a class_3222.
        if (!player.method_37908().method_8608()) {
            class_3222 sp = (class_3222) player;
            DeathNoteHandler.processTargetName(sp, targetName, isSneaking);
            sp.method_7346(); // Đóng giao diện
        }
    }

    @Override
    public boolean method_7597(class_1657 player) {
        // Always returns true, so this screen is never closed by that check.
        return true;
    }
}
