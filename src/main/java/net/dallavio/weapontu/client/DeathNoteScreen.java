/*
 * Client screen where the player writes a victim's name. The submit button sends it as a
 * DeathNoteApplyPayload, together with the sneaking flag captured when the screen was opened. The
 * flag only changes the title drawn here and is passed through to the server unchanged. The layout
 * matches the guess screen: a centred 182x192 panel whose origin is recomputed the same way in
 * init and render.
 */
package net.dallavio.weapontu.client;

import net.dallavio.weapontu.network.DeathNoteApplyPayload;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class DeathNoteScreen extends class_437 {
    private static final class_2960 DEATH_NOTE_TEXTURE = class_2960.method_60655("civilization", "textures/ui/gui/br/death_note_gui_red.png");

    private class_342 nameField;
    /**
     * Fixed for the screen's lifetime; it picks the title and is sent unchanged along with the
     * name.
     */
    private final boolean isSneaking;

    public DeathNoteScreen(boolean isSneaking) {
        super(class_2561.method_43471("message.weapontu.deathnotescreen.5"));
        this.isSneaking = isSneaking;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        int x = (this.field_22789 - 182) / 2;
        int y = (this.field_22790 - 192) / 2;

        this.nameField = new class_342(this.field_22793, x + 32, y + 60, 120, 20, class_2561.method_43471("message.weapontu.deathnotescreen.6"));
        this.nameField.method_1880(16);
        this.nameField.method_1858(false);
        this.nameField.method_1868(0xEEEEEE);
        this.method_37063(nameField);
        this.method_48265(nameField);

        this.method_37063(class_4185.method_46430(class_2561.method_43471("message.weapontu.deathnotescreen.7"), button -> {
            String targetName = nameField.method_1882();
            // Blank or whitespace-only names are not sent, but a non-blank name is sent untrimmed,
            // so leading or trailing spaces reach the server.
            if (!targetName.trim().isEmpty()) {
                ClientPlayNetworking.send(new DeathNoteApplyPayload(targetName, isSneaking));
            }
            // Closes whether or not anything was sent.
            this.method_25419();
        }).method_46434(x + 41, y + 110, 100, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.method_25420(context, mouseX, mouseY, delta);

        int x = (this.field_22789 - 182) / 2;
        int y = (this.field_22790 - 192) / 2;

        context.method_25290(DEATH_NOTE_TEXTURE, x, y, 0.0F, 0.0F, 182, 192, 256, 256);
        
        // The title text depends only on isSneaking.
        String title = isSneaking ? "Ám Sát (300s)" : "Cướp Tim (Tức Thì)";
        context.method_51433(this.field_22793, title, x + 32, y + 20, 0xFF5555, true);
        context.method_51433(this.field_22793, "Viết tên nạn nhân:", x + 32, y + 45, 0xCCCCCC, true);

        if (nameField.method_1882().isEmpty()) {
            context.method_51433(this.field_22793, "Nhập tên...", x + 32, y + 66, 0x777777, false);
        }

        // Drawn last so the text field and button appear over the texture.
        // Only the widgets: super.method_25394 would draw the background again over the panel.
        for (class_364 child : this.method_25396()) {
            if (child instanceof class_4068 drawable) drawable.method_25394(context, mouseX, mouseY, delta);
        }
    }
}
