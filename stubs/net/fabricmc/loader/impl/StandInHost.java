// The stand-in host's player actions: what the game does when a player uses or releases an item, attacks,
// uses an entity, breaks a block, clicks a slot, respawns or leaves, firing the events the mod listens to.
package net.fabricmc.loader.impl;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class StandInHost {
    private StandInHost() {
    }

    /** Right-click with the held item: UseItemCallback, then (on PASS) the item's use; the hand gets the result's stack. */
    public static class_1271<class_1799> useItem(class_3222 player, class_1268 hand) {
        class_1937 world = player.method_37908();
        class_1271<class_1799> result = UseItemCallback.EVENT.invoker().interact(player, world, hand);
        if (result.method_5467() == class_1269.field_5811) {
            class_1799 stack = player.method_5998(hand);
            // the game refuses the item's use while the item cools down
            if (stack.method_7960() || player.method_7357().method_7904(stack.method_7909())) return result;
            result = stack.method_7909().method_7836(world, player, hand);
        }
        player.method_6122(hand, result.method_5466());
        return result;
    }

    /** Lets go of the item in use: its stop-using runs with the remaining use ticks. */
    public static void releaseUseItem(class_3222 player) {
        player.method_6075();
    }

    /** Left-click on an entity: AttackEntityCallback, then (on PASS) the attack and the item's post-hit. */
    public static class_1269 attack(class_3222 player, class_1297 target) {
        class_1269 result = AttackEntityCallback.EVENT.invoker().interact(player, player.method_37908(), class_1268.field_5808, target, null);
        if (result == class_1269.field_5811) player.method_7324(target);
        return result;
    }

    /**
     * Right-click on an entity: UseEntityCallback, then (on PASS) the entity's own interaction, and when that
     * accepts nothing, the held item's use on a living entity.
     */
    public static class_1269 useEntity(class_3222 player, class_1297 target, class_1268 hand) {
        class_1269 result = UseEntityCallback.EVENT.invoker().interact(player, player.method_37908(), hand, target, null);
        if (result != class_1269.field_5811) return result;
        result = target.method_5688(player, hand);
        class_1799 stack = player.method_5998(hand);
        if (result.method_23665() || stack.method_7960() || !(target instanceof class_1309 living)) return result;
        return stack.method_7909().method_7847(stack, player, living, hand);
    }

    /** Breaks a block: BEFORE may stop it; the block is removed, then the held item's post-mine. */
    public static boolean breakBlock(class_3222 player, class_2338 pos) {
        class_1937 world = player.method_37908();
        class_2680 state = world.method_8320(pos);
        class_2586 blockEntity = world.method_8321(pos);
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(world, player, pos, state, blockEntity)) return false;
        world.method_8651(pos, false, player);
        class_1799 stack = player.method_6047();
        if (!stack.method_7960()) stack.method_7909().method_7879(stack, world, state, pos, player);
        return true;
    }

    /** A click on a slot of the player's open screen. */
    public static void clickSlot(class_3222 player, int slot, int button, class_1713 action) {
        player.field_7512.method_7593(slot, button, action, player);
    }

    /** Server ticks, as the game runs them 20 times a second. */
    public static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) server.method_3748(() -> true);
    }

    /** Respawn (alive: back from the End): a new player object takes over, COPY_FROM, then AFTER_RESPAWN. */
    public static class_3222 respawn(class_3222 oldPlayer, boolean alive) {
        MinecraftServer server = oldPlayer.method_5682();
        class_3218 world = server.method_30002();
        class_3222 player = new class_3222(server, world, oldPlayer.method_7334());
        player.method_14203(oldPlayer, alive);
        if (player.field_13987 != null) player.field_13987.field_14140 = player; // the connection now plays the new player
        ServerPlayerEvents.COPY_FROM.invoker().copyFromPlayer(oldPlayer, player, alive);
        oldPlayer.method_37908().removeEntityStandin(oldPlayer);
        server.method_3760().method_14611(oldPlayer);
        world.method_8649(player);
        server.method_3760().addPlayer(player);
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(oldPlayer, player, alive);
        return player;
    }

    /** A player who left joins again, as their save brings them back (game mode, tags, inventory): then JOIN. */
    public static void rejoin(class_3222 player) {
        MinecraftServer server = player.method_5682();
        player.setDisconnectedStandin(false);
        player.method_51469().method_8649(player);
        server.method_3760().addPlayer(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, new PacketSender(player), server);
    }

    /** A player leaves: DISCONNECT, then it is removed from the server. */
    public static void disconnect(class_3222 player) {
        MinecraftServer server = player.method_5682();
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
        player.setDisconnectedStandin(true);
        server.method_3760().method_14611(player);
        player.method_37908().removeEntityStandin(player);
    }
}
