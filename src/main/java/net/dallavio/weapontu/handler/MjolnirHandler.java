/*
 * Runs the Mjolnir weapon on the server. It has a right-click throw, where a display-only hammer
 * moves through the world each tick, and a melee hit that queues a delayed lightning strike.
 * onRightClick takes one hammer out of the hand, spawns an item display and records a HammerState
 * in HAMMERS under the thrower's UUID. tick advances every state and strikes entities in a 3-block
 * box around the hammer. It turns the hammer back on a hit, a solid block or a timeout, then
 * returnHammer hands back the stored copy. The throw cooldown starts only on return, while the
 * melee cooldown starts at the hit.
 */
package net.dallavio.weapontu.handler;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.dallavio.weapontu.entity.CompanionEntity;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_1538;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_8113;
import net.minecraft.server.MinecraftServer;

// ══════════════════════════════════════════════════════════════════════
// MJOLNIR — Búa thần Thor
//
// Chuột phải: Ném búa ra phía trước; búa đánh sét lên entity chạm phải rồi quay về.
//             Búa cũng quay về khi chạm block hoặc sau 30 tick bay.
// Đánh thường: sét lên target sau 1 tick, +6 damage, dùng chung cooldown MJOLNIR.
// ══════════════════════════════════════════════════════════════════════
public final class MjolnirHandler {
    private MjolnirHandler() {}

    /**
     * Holds at most one flying hammer per thrower; a present key is what blocks a second throw,
     * and only tick removes entries, when the hammer is caught or its owner is gone or dead.
     */
    public static final Map<UUID, HammerState> HAMMERS = new ConcurrentHashMap<>();
    /**
     * tick also uses twice this, 60 ticks counted from the throw, as the hard limit on the return
     * leg.
     */
    private static final int MAX_FLY_TICKS = 30;     // 1.5 giây bay ra trước trong 30 tick rồi tự quay
    /**
     * At 2.0 blocks per tick the 30-tick outbound leg covers up to roughly 60 blocks; the return
     * leg uses 1.2 times this, 2.4 blocks per tick.
     */
    private static final double HAMMER_SPEED = 2.0;   // Tốc độ bay (block/tick)
    /**
     * Shared by thrown and melee strikes and dealt directly in code, separate from whatever the
     * spawned bolt does.
     */
    private static final float EXTRA_DAMAGE = 6.0f;  // +6 damage cho mỗi đòn sét

    /**
     * Mutable per-throw record, created in onRightClick and then changed only by tick; pos is the
     * logical position and the display entity only mirrors it.
     */
    public static class HammerState {
        public class_243 pos, velocity;
        public int ticks;
        public class_1799 storedItem; // bản sao của búa để trả lại khi quay về.
        public class_8113.class_8122 display;
        public boolean returning = false;
        /** Thrown by a player, whose hammer is dropped if the throw ends without him. */
        public boolean byPlayer;
        /**
         * UUIDs already struck on this throw, so an entity that stays inside the box over several
         * ticks is struck once.
         */
        public Set<UUID> hitTargets = new HashSet<>();

        HammerState(class_243 pos, class_243 vel, class_1799 storedItem, class_8113.class_8122 display) {
            this.pos = pos; this.velocity = vel; this.ticks = 0; this.storedItem = storedItem;
            this.display = display;
        }
    }

    // ── Right-Click: ném búa ─────────────────────────────────────────
    public static void onRightClick(class_1309 user, long now) {
        // Only a server world handles the throw; anywhere else the call does nothing.
        if (!(user.method_37908() instanceof class_3218 world)) return;

        // Only reads the cooldown; returnHammer sets it, so the timer starts when the hammer comes
        // home, not when it leaves.
        if (WeaponTuState.isOnCooldown(user.method_5667(), WeaponKind.MJOLNIR, now)) return;

        UUID uid = user.method_5667();
        if (HAMMERS.containsKey(uid)) return; // đang bay rồi

        class_1799 stack = user.method_6047();
        class_1799 offHand = user.method_6079();
        // The main hand wins over the off hand; with Mjolnir in neither, the empty stack is picked
        // and the next line aborts.
        class_1799 held = stack.method_31574(ModItems.MJOLNIR) ? stack : (offHand.method_31574(ModItems.MJOLNIR) ? offHand : class_1799.field_8037);
        if (held.method_7960()) return;

        // Lưu bản sao item để trả lại sau.
        class_1799 stored = held.method_7972();
        // The copy is taken before shrinking by one, so while the hammer flies, stored is what
        // returnHammer later gives back.
        held.method_7934(1);

        class_243 look = user.method_5828(1.0f);
        class_243 startPos = user.method_33571();
        // The outbound velocity is the look direction times HAMMER_SPEED, starting at the eye
        // position; it stays fixed until the hammer turns around.
        class_243 vel = look.method_1021(HAMMER_SPEED);

        // Hiển thị búa bay bằng item display entity, chỉ để render.
        class_8113.class_8122 display = new class_8113.class_8122(class_1299.field_42456, world);
        display.method_48897(stored.method_7972());
        display.method_33574(startPos);
        display.method_5780("mjolnir_display");
        world.method_8649(display);

        // The state is registered after the display spawns, so tick is what moves and finally
        // discards this display.
        HammerState state = new HammerState(startPos, vel, stored, display);
        state.byPlayer = user instanceof class_3222;
        HAMMERS.put(uid, state);
        world.method_8396(null, user.method_24515(), class_3417.field_15001.comp_349(),
                class_3419.field_15248, 1.0f, 0.5f);
    }

    // ── Đánh thường (gọi từ TickHandler) ─────────────────────────────
    // Đánh sét lên target + 6 damage, dùng chung cooldown MJOLNIR
    public static void onMeleeHit(class_1309 owner, class_1309 target) {
        if (!(owner.method_37908() instanceof class_3218 world)) return;
        // Uses the server tick counter as now, the same clock tick passes to returnHammer, so both
        // cooldown paths share one time base.
        long now = world.method_8503().method_3780();

        if (WeaponTuState.isOnCooldown(owner.method_5667(), WeaponKind.MJOLNIR, now)) return;

        // The cooldown starts at the hit; a hit while on cooldown gets no lightning and no bonus
        // damage at all.
        WeaponTuState.setCooldown(owner.method_5667(), WeaponKind.MJOLNIR, now);

        // Thêm vào danh sách chờ ném sét lệch 1 tick
        PENDING_MELEE_STRIKES.add(new PendingMeleeStrike(world, owner.method_5667(), target.method_5667(), 1));
    }

    /**
     * Copy-on-write lets tick remove finished entries while iterating the same list.
     */
    private static final List<PendingMeleeStrike> PENDING_MELEE_STRIKES = new CopyOnWriteArrayList<>();

    /**
     * tick decrements ticksLeft once per call and fires when it reaches zero or less; the value 1
     * from onMeleeHit fires on the very next call.
     */
    private static final class PendingMeleeStrike {
        final class_3218 world;
        final UUID ownerUuid;
        final UUID targetUuid;
        int ticksLeft;

        PendingMeleeStrike(class_3218 world, UUID ownerUuid, UUID targetUuid, int ticksLeft) {
            this.world = world;
            this.ownerUuid = ownerUuid;
            this.targetUuid = targetUuid;
            this.ticksLeft = ticksLeft;
        }
    }

    // Cùng logic với đánh thường.
    public static void onAttack(class_1309 owner, class_1309 target) {
        onMeleeHit(owner, target);
    }

    // Sét (chỉ hiệu ứng) lên target, reset i-frames rồi gây +6 damage
    private static void strikeLightning(class_3218 world, class_1309 owner, class_1309 target, boolean isThrown) {
        class_1538 bolt = class_1299.field_6112.method_5883(world);
        // If spawning gives null, only the damage and the sound happen.
        if (bolt != null) {
            bolt.method_29495(target.method_19538());
            bolt.method_29498(true);
            world.method_8649(bolt);
        }

        // Reset i-frames → hit như vũ khí bình thường
        target.field_6008 = 0;

        // Players go through WeaponTuState.damageWithNotify with themselves as the player to
        // notify; other living owners deal a plain source built from the owner; a null owner falls
        // back to the generic source.
        if (owner instanceof class_3222 sp) {
            WeaponTuState.damageWithNotify(target,
                    world.method_48963().method_48815(owner, owner),
                    EXTRA_DAMAGE, sp);
        } else if (owner != null) {
            target.method_5643(world.method_48963().method_48815(owner, owner), EXTRA_DAMAGE);
        } else {
            target.method_5643(world.method_48963().method_48831(), EXTRA_DAMAGE);
        }

        world.method_8396(null, target.method_24515(),
                class_3417.field_14956, class_3419.field_15248, 2.0f, 1.0f);
    }

    // ── Tick: bay, quay về, va chạm entity ──────────────────────────
    public static void tick(MinecraftServer server) {
        // Xử lý các đòn sét đánh thường (melee lightning)
        for (PendingMeleeStrike strike : PENDING_MELEE_STRIKES) {
            // The decrement comes before the check, so a strike queued with 1 fires on the first
            // tick after it was queued.
            strike.ticksLeft--;
            if (strike.ticksLeft <= 0) {
                // Removed before the lookups, so the entry is dropped even when the target can no
                // longer be found.
                PENDING_MELEE_STRIKES.remove(strike);
                // Lookups use the world stored at hit time; if the owner is not found there, owner
                // becomes null below and the generic damage source is used.
                class_1297 ownerEnt = strike.world.method_14190(strike.ownerUuid);
                class_1297 targetEnt = strike.world.method_14190(strike.targetUuid);

                if (targetEnt instanceof class_1309 target) {
                    class_1309 owner = ownerEnt instanceof class_1309 le ? le : null;

                    // Đánh sét
                    class_1538 bolt = class_1299.field_6112.method_5883(strike.world);
                    if (bolt != null) {
                        bolt.method_29495(target.method_19538());
                        bolt.method_29498(true);
                        strike.world.method_8649(bolt);
                    }
                    
                    // Âm thanh & hạt tia điện
                    strike.world.method_8396(null, target.method_24515(),
                            class_3417.field_14956, class_3419.field_15248, 2.0f, 1.0f);
                    strike.world.method_8396(null, target.method_24515(),
                            class_3417.field_14896.comp_349(), class_3419.field_15248, 2.0f, 1.0f);
                    // Twenty electric-spark particles spread around the target's mid-height.
                    strike.world.method_14199(class_2398.field_29644, 
                        target.method_23317(), target.method_23323(0.5), target.method_23321(),
                        20, 0.4, 0.5, 0.4, 0.1);

                    // Sát thương +6
                    if (target.method_5805()) {
                        target.field_6008 = 0; // Reset i-frames → nhận sát thương ngay đòn đầu
                        // Damage is applied only if the target is still alive; the choice of
                        // damage source is the same as in strikeLightning.
                        if (owner instanceof class_3222 sp) {
                            WeaponTuState.damageWithNotify(target, strike.world.method_48963().method_48815(owner, owner), 
                                    EXTRA_DAMAGE, sp);
                        } else if (owner != null) {
                            target.method_5643(strike.world.method_48963().method_48815(owner, owner), EXTRA_DAMAGE);
                        } else {
                            target.method_5643(strike.world.method_48963().method_48831(), EXTRA_DAMAGE);
                        }
                    }
                }
            }
        }

        // Melee strikes above are processed even when no hammer is flying.
        if (HAMMERS.isEmpty()) return;

        for (UUID uid : List.copyOf(HAMMERS.keySet())) { // Sao chép danh sách key vì HAMMERS bị xoá phần tử trong vòng lặp.
            HammerState h = HAMMERS.get(uid);
            if (h == null) continue;
            
            class_1309 owner = null;
            // The player list is tried first; otherwise every world is searched for that UUID,
            // which is how a non-player thrower such as a companion is found.
            class_3222 player = server.method_3760().method_14602(uid);
            if (player == null) {
                for (class_3218 lvl : server.method_3738()) {
                    class_1297 entity = lvl.method_14190(uid);
                    if (entity instanceof class_1309 le) { owner = le; break; }
                }
            } else {
                owner = player;
            }

            // An owner that is missing, dead or in no world ends the throw here; a player's stored
            // copy goes to the soulbound cache or is dropped at the hammer's position, and the
            // display is discarded.
            if (owner == null || !owner.method_5805()) {
                if (h.display != null) {
                    if (h.byPlayer && WeaponTuState.isSoulbound(h.storedItem)) {
                        WeaponTuState.SOULBOUND_CACHE.computeIfAbsent(uid, k -> new java.util.ArrayList<>()).add(h.storedItem.method_7972());
                    } else if (h.byPlayer) {
                        h.display.method_37908().method_8649(new class_1542(h.display.method_37908(),
                                h.pos.field_1352, h.pos.field_1351, h.pos.field_1350, h.storedItem));
                    }
                    h.display.method_31472();
                }
                HAMMERS.remove(uid);
                continue;
            }

            // The hammer flies in its display's world, or the owner's without a display; in a
            // non-server world it is left untouched for this tick.
            if (!((h.display != null ? h.display.method_37908() : owner.method_37908()) instanceof class_3218 world)) continue;


                // ticks keeps counting on the way back, so the cap below is 60 ticks since the
                // throw, not since the turn.
                h.ticks++;

                if (h.returning) {
                    // Homes on a point 0.2 below the owner's eyes, recomputed every tick so a
                    // moving owner is followed.
                    class_243 targetPos = owner.method_33571().method_1023(0.0, 0.2, 0.0);
                    class_243 dir = targetPos.method_1020(h.pos);
                    // Caught when the squared distance is under 2, about 1.41 blocks, or past the
                    // 60-tick cap. For example, squared distance 1.5 is caught, while 2.5 takes
                    // another step.
                    if (dir.method_1027() < 2.0 || h.ticks > MAX_FLY_TICKS * 2) {
                        // Về tay → thu item + bật cooldown
                        if (h.display != null) h.display.method_31472();
                        // The server tick counter is passed as now, so the throw cooldown and
                        // onMeleeHit use the same clock.
                        returnHammer(owner, h.storedItem, server.method_3780());
                        HAMMERS.remove(uid);
                        continue;
                    }
                    h.velocity = dir.method_1029().method_1021(HAMMER_SPEED * 1.2);
                } else if (h.ticks > MAX_FLY_TICKS) {
                    // The flag flips at tick 31, but this tick still moves with the outbound
                    // velocity; homing starts on the next tick.
                    h.returning = true;
                }

                class_243 newPos = h.pos.method_1019(h.velocity);

                // Kiểm tra block tại vị trí mới
                if (!h.returning) {
                    // The block check runs only outbound, so a returning hammer passes through
                    // blocks. A block turns the hammer back only if it is not air and its
                    // collision shape at the new position is non-empty.
                    class_2680 blockState = world.method_8320(class_2338.method_49638(newPos));
                    if (!blockState.method_26215() && !blockState.method_26220(world, class_2338.method_49638(newPos)).method_1110()) {
                        h.returning = true; // Chạm block -> quay về
                    }
                }

                // 1. Quét va chạm trên vùng mới
                class_238 hitBox = new class_238(newPos.field_1352 - 1.5, newPos.field_1351 - 1.5, newPos.field_1350 - 1.5, newPos.field_1352 + 1.5, newPos.field_1351 + 1.5, newPos.field_1350 + 1.5);
                class_1309 finalOwner = owner; // Dùng trong bộ lọc (lambda).
                // Entities are struck on both legs. The filter drops the owner, dead entities,
                // those for which method_7325 is true, armor stands and the owner's teammates.
                List<class_1309> entities = world.method_8390(class_1309.class, hitBox,
                        e -> e != finalOwner && e.method_5805() && !e.method_7325() && !(e instanceof class_1531) // Bỏ qua giáp đứng.
                        && !e.method_5722(finalOwner)); // Không đánh lên đồng đội.
                
                // Every new entity in the box is struck in the same step, so one tick can hit
                // several targets before the turn takes effect.
                for (class_1309 e : entities) {
                    if (!h.hitTargets.contains(e.method_5667())) {
                        strikeLightning(world, owner, e, true); // Đánh sét lên target + 6 damage
                        h.hitTargets.add(e.method_5667());
                        h.returning = true; // Trúng mục tiêu -> quay về.
                    }
                }

                // The position is committed only after the checks, which used newPos; the display
                // is then moved and spun 45 degrees on both axes each tick.
                h.pos = newPos;
                if (h.display != null) {
                    h.display.method_33574(newPos);
                    h.display.method_36456(h.display.method_36454() + 45.0f); // Xoay búa trông ngầu.
                    h.display.method_36457(h.display.method_36455() + 45.0f);
                }
                world.method_14199(class_2398.field_29644, newPos.field_1352, newPos.field_1351, newPos.field_1350, 2, 0.1, 0.1, 0.1, 0.05);
        }
    }

    /**
     * Gives the stored copy back. Players get it in their inventory, or dropped when it doesn't
     * fit, and companions use their own restore. Other owners get it in the main hand slot,
     * replacing whatever was there. The throw cooldown starts here.
     */
    private static void returnHammer(class_1309 owner, class_1799 stack, long now) {
        if (owner instanceof class_3222 sp) {
            if (!sp.method_31548().method_7394(stack))
                sp.method_7328(stack, false);
        } else if (owner instanceof CompanionEntity ce) {
            ce.restoreMainHandOrSaved(stack); // Trả búa về tay chính (hoặc chỗ đã lưu) của companion.
        } else {
            owner.method_5673(class_1304.field_6173, stack);
        }
        if (owner.method_37908() instanceof class_3218 world)
            world.method_8396(null, owner.method_24515(),
                    class_3417.field_14698, class_3419.field_15248, 1.0f, 0.8f);
        WeaponTuState.setCooldown(owner.method_5667(), WeaponKind.MJOLNIR, now);
    }

}
