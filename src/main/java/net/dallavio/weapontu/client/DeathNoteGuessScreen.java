/*
 * Client screen that asks the player to type a name and sends it to the server as a
 * DeathNoteGuessPayload. The remaining seconds are fixed when the screen is built and are only
 * shown in the prompt; nothing here counts them down or closes the screen when they run out. Init
 * and render each work out the same centred 182x192 panel origin, so the widgets made in init line
 * up with the texture and text drawn in render.
 */
package net.dallavio.weapontu.client;

import net.dallavio.weapontu.network.DeathNoteGuessPayload;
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
public class DeathNoteGuessScreen extends class_437 {
    private static final class_2960 DEATH_NOTE_TEXTURE = class_2960.method_60655("civilization", "textures/ui/gui/br/death_note_gui_red.png");

    private class_342 nameField;
    /**
     * Set once in the constructor and never updated, so the displayed countdown stays at its
     * starting value.
     */
    private final int remainingSeconds;

    public DeathNoteGuessScreen(int remainingSeconds) {
        super(class_2561.method_43471("message.weapontu.deathnoteguessscreen.2"));
        this.remainingSeconds = remainingSeconds;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // Centres the 182x192 panel: a 400-wide screen gives x = (400-182)/2 = 109. These offsets
        // must match the ones computed in method_25394.
        int x = (this.field_22789 - 182) / 2;
        int y = (this.field_22790 - 192) / 2;

        this.nameField = new class_342(this.field_22793, x + 32, y + 60, 120, 20, class_2561.method_43471("message.weapontu.deathnoteguessscreen.3"));
        this.nameField.method_1880(16);
        this.nameField.method_1858(false);
        this.nameField.method_1868(0xEEEEEE);
        this.method_37063(nameField);
        this.method_48265(nameField);

        this.method_37063(class_4185.method_46430(class_2561.method_43471("message.weapontu.deathnoteguessscreen.4"), button -> {
            // The guess is sent trimmed, and whitespace-only input sends nothing, but the screen
            // closes either way.
            String guess = nameField.method_1882();
            if (!guess.trim().isEmpty()) {
                ClientPlayNetworking.send(new DeathNoteGuessPayload(guess.trim()));
            }
            this.method_25419();
        }).method_46434(x + 41, y + 110, 100, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.method_25420(context, mouseX, mouseY, delta);

        int x = (this.field_22789 - 182) / 2;
        int y = (this.field_22790 - 192) / 2;

        // Draws the 182x192 region from the top-left corner of a 256x256 texture sheet.
        context.method_25290(DEATH_NOTE_TEXTURE, x, y, 0.0F, 0.0F, 182, 192, 256, 256);
        
        context.method_51433(this.field_22793, "Tên bạn bị viết vào Sổ Tử!", x + 20, y + 20, 0xFF4444, true);
        context.method_51433(this.field_22793, "Đoán tên hung thủ (còn " + remainingSeconds + "s):", x + 20, y + 45, 0xDDDDDD, true);

        // Placeholder text is drawn only while the field is empty, at the field's left edge x+32.
        if (nameField.method_1882().isEmpty()) {
            context.method_51433(this.field_22793, "Nhập tên...", x + 32, y + 66, 0x777777, false);
        }

        // Called last so the widgets render over the panel texture and labels.
        // Only the widgets: super.method_25394 would draw the background again over the panel.
        for (class_364 child : this.method_25396()) {
            if (child instanceof class_4068 drawable) drawable.method_25394(context, mouseX, mouseY, delta);
        }
    }

    @Override
    public boolean method_25422() {
        return true;
    }
}
