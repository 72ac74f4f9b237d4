/*
 * A class_1493 subtype summoned by the Slasher boss. It remembers its parent boss's UUID, saved in
 * NBT, and adopts the parent's target on every fourth update. It alternates between invisible with
 * a shadow trail and visible over a 200-update cycle. method_18395 is the single target filter,
 * used by its own target goals, by its parent-following and by the boss when it hands out targets.
 * When the parent is hypnotized, that filter spares the parent, sibling hounds, the hypnotizing
 * player, that player's allies and that player's other hypnotized mobs. Player interaction and
 * method_5931 are both overridden with fixed results.
 */
package net.dallavio.weapontu.entity;

import java.util.UUID;

import net.dallavio.weapontu.handler.HypnosisHandler;
import net.dallavio.weapontu.handler.ShadowBladeHandler;
import net.dallavio.weapontu.handler.TeamHandler;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1296;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1347;
import net.minecraft.class_1359;
import net.minecraft.class_1361;
import net.minecraft.class_1366;
import net.minecraft.class_1376;
import net.minecraft.class_1394;
import net.minecraft.class_1399;
import net.minecraft.class_1400;
import net.minecraft.class_1493;
import net.minecraft.class_1657;
import net.minecraft.class_1924;
import net.minecraft.class_1937;
import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_6880;

import org.jetbrains.annotations.Nullable;

public class SlasherHoundEntity extends class_1493 {
    /**
     * Null for hounds not created by a boss. In that case the ally rules in method_18395 and the
     * parent-following in method_5773 are skipped.
     */
    private UUID parentSlasherUuid;

    public SlasherHoundEntity(class_1299<? extends class_1493> entityType, class_1937 world) {
        super(entityType, world);
        this.method_29513(null); // Bắt đầu không có mục tiêu giận dữ
    }

    public UUID getParentSlasherUuid() {
        return parentSlasherUuid;
    }

    public void setParentSlasherUuid(UUID parentSlasherUuid) {
        this.parentSlasherUuid = parentSlasherUuid;
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        // The key is written only when a parent is set and read only when present, so a parentless
        // hound stays parentless across a reload.
        if (this.parentSlasherUuid != null) {
            nbt.method_25927("ParentSlasherUuid", this.parentSlasherUuid);
        }
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        if (nbt.method_25928("ParentSlasherUuid")) {
            this.parentSlasherUuid = nbt.method_25926("ParentSlasherUuid");
        }
    }

    /**
     * Health of 30.0 against the boss's 350. The 48.0 matches method_27299(48) on
     * ModEntities.SLASHER_HOUND.
     */
    public static class_5132.class_5133 createHoundAttributes() {
        return class_1493.method_26897()
                .method_26868(class_5134.field_23716, 30.0) // Yếu hơn Slasher
                .method_26868(class_5134.field_23719, 0.38)
                .method_26868(class_5134.field_23721, 6.0)
                .method_26868(class_5134.field_47761, 2.05)
                .method_26868(class_5134.field_23717, 48.0);
    }

    @Override
    protected void method_5959() {
        this.field_6201.method_6277(1, new class_1347(this));
        this.field_6201.method_6277(2, new class_1359(this, 0.45F));
        this.field_6201.method_6277(3, new class_1366(this, 1.4, true));
        this.field_6201.method_6277(4, new class_1394(this, 1.0));
        this.field_6201.method_6277(5, new class_1361(this, class_1309.class, 16f));
        this.field_6201.method_6277(6, new class_1376(this));

        this.field_6185.method_6277(1, new class_1399(this).method_6318());
        // Both target goals go through method_18395, one for players and one for any class_1308
        // mob, so the hound will also attack other mobs that the filter allows.
        this.field_6185.method_6277(2, new class_1400<>(this, class_1657.class, 10, true, false, this::method_18395));
        this.field_6185.method_6277(3, new class_1400<>(this, class_1308.class, 10, true, false, this::method_18395));
    }

    @Override
    public boolean method_18395(class_1309 target) {
        // Checks run in order: a null, dead or self target is rejected; then the parent boss; then
        // siblings that share the same parent UUID.
        if (target != null && target.method_5805() && target != this) {
            if (this.parentSlasherUuid != null && target.method_5667().equals(this.parentSlasherUuid)) {
                return false;
            }
            if (target instanceof SlasherHoundEntity hound && this.parentSlasherUuid != null &&
                    this.parentSlasherUuid.equals(hound.getParentSlasherUuid())) {
                return false;
            }
            // These rules apply only when the parent has a hypnosis owner. They reject the owner,
            // TeamHandler allies of the owner, anything method_5722 ties to the owner (when the
            // owner is found), and any mob whose own hypnosis owner is the same player.
            if (this.parentSlasherUuid != null) {
                UUID masterUuid = HypnosisHandler.getOwnerId(this.parentSlasherUuid);
                if (masterUuid != null) {
                    if (target.method_5667().equals(masterUuid)) return false;
                    if (TeamHandler.areAllies(masterUuid, target.method_5667())) return false;
                    if (this.method_37908() instanceof class_3218 sw) {
                        class_3222 master = sw.method_8503().method_3760().method_14602(masterUuid);
                        if (master != null) {
                            if (target.method_5722(master)) return false;
                        }
                    }
                    // Also, if the target is hypnotized by the same master
                    UUID targetMaster = HypnosisHandler.getOwnerId(target.method_5667());
                    if (targetMaster != null && targetMaster.equals(masterUuid)) {
                        return false;
                    }
                }
            }
            // Players for which method_7337 or method_7325 is true are never targeted. For both
            // players and other targets, method_5722 allies of the hound itself are skipped.
            if (target instanceof class_1657 player) {
                if (player.method_7337() || player.method_7325()) return false;
                if (this.method_5722(player)) return false;
                return true;
            }
            if (this.method_5722(target)) return false;
            return true;
        }
        return false;
    }

    @Override
    protected float method_6106() {
        return 0.62f * method_23313();
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (this.method_37908() instanceof class_3218 sw) {
            // Every fourth update, the parent is looked up by UUID. The target is replaced only
            // when it differs, so the 400 timer is not restarted every four updates while the
            // hound keeps the same target.
            if (this.parentSlasherUuid != null && this.field_6012 % 4 == 0) {
                class_1297 parent = sw.method_14190(this.parentSlasherUuid);
                if (parent instanceof class_1308 mobParent && mobParent.method_5805()) {
                    class_1309 parentTarget = mobParent.method_5968();
                    if (parentTarget != null && parentTarget.method_5805() && method_18395(parentTarget)) {
                        if (this.method_5968() != parentTarget) {
                            this.method_5980(parentTarget);
                            this.method_29513(parentTarget.method_5667());
                            this.method_29514(400);
                        }
                    }
                }
            }

            // Cứ mỗi 5 giây (100 ticks) thì tàng hình/hiện hình một lần để tạo hiệu ứng bóng tối
            int phase = this.field_6012 % 200;
            if (phase < 100) {
                // Đang tàng hình
                if (!this.method_5767()) {
                    this.method_5648(true);
                    // Phát âm thanh lúc tàng hình
                    sw.method_8396(null, this.method_24515(), 
                            class_3417.field_14738, class_3419.field_15251, 0.9f, 1.2f);
                    sw.method_14199(class_2398.field_11233, this.method_23317(), this.method_23318() + 0.3, this.method_23321(), 
                            10, 0.2, 0.2, 0.2, 0.02);
                }
                // Tỏa bóng u tối cực đẹp
                ShadowBladeHandler.spawnShadowTrail(sw, this, 0.8);
            } else {
                // Hiện hình
                if (this.method_5767()) {
                    this.method_5648(false);
                    // Phát âm thanh lúc hiện nguyên hình
                    sw.method_8396(null, this.method_24515(), 
                            class_3417.field_14941, class_3419.field_15251, 0.9f, 0.9f);
                    sw.method_14199(class_2398.field_11251, this.method_23317(), this.method_23318() + 0.3, this.method_23321(), 
                            8, 0.2, 0.2, 0.2, 0.02);
                }
            }
        }
    }

    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        // Ignores the player and hand and always returns class_1269.field_5811, so the inherited
        // interaction never runs for this entity.
        return class_1269.field_5811;
    }

    @Override
    public boolean method_5931() {
        return false;
    }

    // Overrides that delegate directly to the inherited implementations

    public Object method_47827() {
        return super.method_58062();
    }

    public void method_47826(Object value) {
        // Casts the argument to class_6880 before delegating, so any other type throws
        // ClassCastException.
        super.method_58063((class_6880) value);
    }

    public class_1924 method_48926() {
        return super.method_37908();
    }

    /**
     * May return null; the world and mate are forwarded unchanged to method_6717.
     */
    @Nullable
    public class_1296 method_5613(class_3218 serverWorld, class_1296 mate) {
        return super.method_6717(serverWorld, mate);
    }
}
