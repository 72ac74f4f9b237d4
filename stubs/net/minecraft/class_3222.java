// Stand-in for Minecraft's ServerPlayerEntity (class_3222): a player on the server: its server, network handler, game mode, camera, messages, teleports.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final MinecraftServer field_13995;
    public class_3244 field_13987;
    public final class_3225 field_13974;
    private class_1297 cameraEntity;
    private boolean disconnected;
    private int permissionLevel;
    /** Every message sent to this player (chat and action bar), for tests to read. */
    public final List<class_2561> receivedMessagesStandin = new ArrayList<>();

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.field_13995 = server;
        this.field_13974 = new class_3225(this);
        this.field_13987 = new class_3244(this);
    }

    /**
     * Respawn: this new player takes over the old one's connection, game mode, permission and
     * command tags; inventory, experience and health-independent state only when alive (the End exit).
     */
    public void method_14203(class_3222 oldPlayer, boolean alive) {
        this.field_13987 = oldPlayer.field_13987;
        this.field_13974.method_30118(oldPlayer.field_13974.method_14257());
        this.permissionLevel = oldPlayer.permissionLevel;
        method_5752().clear();
        method_5752().addAll(oldPlayer.method_5752());
        if (alive) {
            method_31548().method_7377(oldPlayer.method_31548());
            method_6033(oldPlayer.method_6032());
            this.field_7520 = oldPlayer.field_7520;
            this.field_7495 = oldPlayer.field_7495;
        }
    }

    public class_3218 method_51469() {
        return (class_3218) method_37908();
    }

    @Override
    public class_1934 gameModeStandin() {
        return field_13974 == null ? class_1934.field_9215 : field_13974.method_14257();
    }

    /** Changes the game mode; false when the player already was in it. */
    public boolean method_7336(class_1934 gameMode) {
        return field_13974.method_30118(gameMode);
    }

    public class_1297 method_14242() {
        return cameraEntity == null ? this : cameraEntity;
    }

    public void method_14224(class_1297 entity) {
        this.cameraEntity = entity == null ? this : entity;
    }

    public boolean method_14239() {
        return disconnected;
    }

    /** The host marks a player that left. */
    public void setDisconnectedStandin(boolean disconnected) {
        this.disconnected = disconnected;
    }

    @Override
    public boolean method_5687(int level) {
        return permissionLevel >= level;
    }

    /** The host sets a player's operator level (the launcher's player has 4). */
    public void setPermissionLevelStandin(int level) {
        this.permissionLevel = level;
    }

    public int permissionLevelStandin() {
        return permissionLevel;
    }

    /** Messages to a player are printed, as the launcher shows what the server sends. */
    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        if (message != null) {
            receivedMessagesStandin.add(message);
            System.out.println("[to " + method_5820() + "] " + (overlay ? "(action bar) " : "") + message.getString());
        }
    }

    public void method_17356(class_3414 sound, class_3419 category, float volume, float pitch) {
    }

    public void method_14251(class_3218 world, double x, double y, double z, float yaw, float pitch) {
        method_48105(world, x, y, z, Set.of(), yaw, pitch);
    }

    @Override
    protected void changedWorldStandin(class_1937 origin, class_3218 destination) {
        if (origin instanceof class_3218 serverOrigin) {
            ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.invoker().afterChangeWorld(this, serverOrigin, destination);
        }
    }
}
