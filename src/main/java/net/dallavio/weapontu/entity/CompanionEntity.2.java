/*
 * Runs a companion mob's melee attack through a chain of checks, then adds weapon skills on top of
 * the base attack. An attack is refused for: a target it can't see, a web at its feet or head, a
 * target more than 3 blocks away, facing too far off at range, and (for bots) low HP or an attack
 * inside the 13-tick limit. Only then does it swing and call the superclass attack. On a hit it
 * plays sweep effects, reports the hit to EnderBowHandler as the owner's attack, and picks skills
 * by the main-hand item, with cooldowns kept in WeaponTuState under this entity's UUID. Tag
 * strings from method_5752 decide which branches apply. The target override refuses allies of the
 * owner, and the stall counter is exposed for outside code to read and reset.
 */
package net.dallavio.weapontu.entity;

import net.minecraft.class_1321;

/**
 * Per-instance state here (first-hit flag, Sakura hit count, last bot attack tick, stall ticks)
 * lives only on this entity and is never saved or shared, so each companion tracks its own skill
 * gating and attack timing.
 */
public class CompanionEntity extends class_1321 {

    /** Đánh dấu đã dùng skill ở hit đầu tiên (bot gear không bị giới hạn bởi cờ này). */
    private boolean hasUsedFirstHitSkill = false;
    /** Bot kiếm Sakura — đếm hit để bắn skysweeper khi đủ 3. */
    private int sakuraHitCount = 0;
    /** Tick của lần tấn công gần nhất — dùng cho bot attack speed limiter. */
    private long lastBotAttackTick = 0;
    /** Số tick bot bị "kẹt" liên tục. */
    private int stallTicks = 0;

    /**
     * Every early false below happens before the swing and before super.method_6121, so a refused
     * attack plays no animation, deals no damage and triggers no skills. Otherwise the result is
     * whatever the superclass attack returns, and all post-hit effects need that result to be true
     * and the target to be a class_1309.
     */
    @Override
    public boolean method_6121(net.minecraft.class_1297 target) {
        // ANTI-GRIEF: block melee swing from inside a WEB tile.
        // Chỉ check khi target != null.
        if (target != null) {
            if (!method_6057(target)) return false;  // bot không đánh target không nhìn thấy

            // The block at the entity's position and the one above it are both checked, so a web
            // at head height also stops the swing, not only one at the feet.
            net.minecraft.class_2680 bs = this.method_37908().method_8320(this.method_24515());
            net.minecraft.class_2680 heads = this.method_37908().method_8320(this.method_24515().method_10084());
            if (bs.method_27852(net.minecraft.class_2246.field_10343) || heads.method_27852(net.minecraft.class_2246.field_10343)) {
                return false; // kẹt trong web → không thể swing
            }
        }

        // GUARD: xa hơn 3 blocks → không đánh.
        if (target != null && this.method_5858(target) > 9.0) return false;
        // Case 1: tầm gần (≤1.5 blocks) — LUÔN đánh.
        // Case 2: tầm xa (>1.5 blocks) — bắt buộc look gần target mới đánh, nếu không thì quay đầu về target.
        if (target != null && this.method_5858(target) > 2.25) {
            // The look vector and the direction to the target are both normalized in 3D, but the
            // dot product uses only x and z. Facing straight at a target on the same level gives
            // 1.0. A large height difference shrinks both horizontal parts and can push the dot
            // below the threshold even when facing the target.
            net.minecraft.class_243 lookVec = this.method_5828(1.0F).method_1029();
            net.minecraft.class_243 toTarget = target.method_19538().method_1020(this.method_19538()).method_1029();
            double dot = lookVec.field_1352 * toTarget.field_1352 + lookVec.field_1350 * toTarget.field_1350;
            // With level vectors, a dot below 0.25 means the target is more than about 75 degrees
            // off the facing direction. Instead of attacking, the look control is turned toward
            // the target (45 degrees max per call on each axis), so a later call can pass once it
            // has turned.
            if (dot < 0.25) {
                if (target instanceof net.minecraft.class_1309 lt) {
                    this.method_5988().method_6226(lt, 45.0F, 45.0F);
                }
                return false;
            }
        }

        // BOT ATTACK SPEED LIMITER: bot đánh vanilla tối đa 1 lần mỗi 13 ticks.
        if (this.method_5752().contains("weapontu_bot") ||
            this.method_5752().contains("juggernaut_bot")) {
            // weapontu_bot (không phải juggernaut): không đánh khi HP < 5.
            if (this.method_5752().contains("weapontu_bot")
                    && !this.method_5752().contains("juggernaut_bot")
                    && this.method_6032() < 5.0f) {
                // This HP cutoff applies only to weapontu_bot entities without juggernaut_bot. A
                // bot with both tags is treated as juggernaut and keeps attacking at low HP.
                return false;
            }
            // On a server world the tick comes from the server; otherwise from the world's own
            // time method. Both sources feed the same 13-tick comparison.
            long now = this.method_37908() instanceof net.minecraft.class_3218 ws
                ? ws.method_8503().method_3780() : this.method_37908().method_8510();
            // A value of 0 means no attack yet, so the first attack always passes. Example: last
            // attack at tick 100, call at tick 110, gap 10 < 13, refused; at tick 113 it passes
            // and 113 is stored. Refused calls never update the stored tick, so the window counts
            // from the last attack that went through.
            if (lastBotAttackTick != 0 && now - lastBotAttackTick < 13L) {
                return false; // hủy cú đánh melee này
            }
            lastBotAttackTick = now;
        }

        // Vung tay chính
        this.method_6104(net.minecraft.class_1268.field_5808);

        // Only calls that passed every guard reach here, and every effect after this point depends
        // on this result.
        boolean hit = super.method_6121(target);
        if (hit && target instanceof net.minecraft.class_1309 livingTarget) {
            if (this.method_6047().method_7909() instanceof net.minecraft.class_1829) {
                if (this.method_37908() instanceof net.minecraft.class_3218 ws) {
                    // Yaw is turned into a unit step in front of the entity. At yaw 0, px = -sin 0
                    // = 0 and pz = cos 0 = 1, so the sweep particle appears one block toward +z at
                    // half the entity's height.
                    float angle = this.method_36454() * (float) (Math.PI / 180.0);
                    double px = -net.minecraft.class_3532.method_15374(angle);
                    double pz = net.minecraft.class_3532.method_15362(angle);
                    // One-shot sweep tại slash position
                    ws.method_14199(net.minecraft.class_2398.field_11227,
                        this.method_23317() + px,
                        this.method_23323(0.5),
                        this.method_23321() + pz,
                        0, px, 0.0, pz, 0.0);
                    ws.method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(),
                        net.minecraft.class_3417.field_14706, this.method_5634(), 1.0f, 1.0f);
                }
            }

            // Báo cho EnderBowHandler như thể chủ nhân tấn công mục tiêu
            java.util.UUID ownerUUID = this.method_6139();
            // The owner is looked up in the server player list by UUID, so the notification fires
            // only while the owner is online as a server player; an offline owner or a client
            // world skips it.
            if (ownerUUID != null && this.method_37908() instanceof net.minecraft.class_3218 serverWorld) {
                net.minecraft.class_3222 realOwner = serverWorld.method_8503().method_3760().method_14602(ownerUUID);
                if (realOwner != null) {
                    net.dallavio.weapontu.handler.EnderBowHandler.onOwnerAttack(realOwner, livingTarget);
                }
            }

            // === SIMULATE RIGHT-CLICK SKILL ON EVERY MELEE HIT (except minion clones) ===
            boolean isClone = this.method_5752().contains("soul_minion") || this.method_5752().contains("shadow_clone_decoy");
            // Minions only deal vanilla damage — no special skills
            if (isClone) {
                // Clones return here with the hit result, which also skips the Vampire, per-weapon
                // and juggernaut Warpick effects further down, so a clone only ever deals the base
                // attack.
                return hit;
            }

            // Kiểm tra bot gear cooldown trước khi dùng skill
            boolean isBotGear = this.method_5752().contains("weapontu_bot") ||
                    this.method_5752().contains("juggernaut_bot");
            // One tick value, taken here, is shared by every cooldown check and set in the rest of
            // this hit, so all skills on one hit see the same time.
            long now = this.method_5682().method_3780(); // server tick count
            net.minecraft.class_1799 mainHand = this.method_6047();

            // Chỉ đánh skill MỘT LẦN ở hit đầu tiên.
            if (hasUsedFirstHitSkill && !isBotGear) {
                // Đã đánh skill trước đó — KHÔNG đánh thêm skill nữa
                // Bot gear luôn được đánh skill (không bị gate bởi hasUsedFirstHitSkill)
            } else {
                // Kiểm tra cooldown cho bot gear
                boolean canUseSkill = true;
                // Only bot gear checks cooldowns here; for other companions canUseSkill stays
                // true. The flag test above means a non-bot companion gets this block on its first
                // successful hit only, whatever it is holding then.
                if (isBotGear) {
                if (mainHand.method_31574(net.dallavio.weapontu.ModItems.SHRINK_RAY)) {
                    if (net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(),
                            net.dallavio.weapontu.WeaponKind.SHRINK_RAY, now)) {
                        canUseSkill = false;
                    }
                } else if (mainHand.method_31574(net.dallavio.weapontu.ModItems.CRIMSON_CHAINSWORD)) {
                    if (net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(),
                            net.dallavio.weapontu.WeaponKind.CRIMSON_CHAINSWORD, now)) {
                        canUseSkill = false;
                    }
                } else if (mainHand.method_31574(net.dallavio.weapontu.ModItems.GOLEM_HAMMER)) {
                    if (net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(),
                            net.dallavio.weapontu.WeaponKind.GOLEM_HAMMER, now)) {
                        canUseSkill = false;
                    }
                }
            }

            // The flag is set whenever this block runs, even if the held item matches neither
            // branch below. A non-bot companion that first hits with some other weapon therefore
            // never gets the chainsword or hammer first-hit effect later.
            if (canUseSkill) {
                hasUsedFirstHitSkill = true;
                if (mainHand.method_31574(net.dallavio.weapontu.ModItems.CRIMSON_CHAINSWORD)) {
                    // Gây thêm sát thương bằng 20% máu tối đa của mục tiêu ⭐
                    float trueDamage = livingTarget.method_6063() * 0.20f;
                    livingTarget.method_5643(this.method_48923().method_48812(this), trueDamage);

                    // VFX: Dai cắn (Chain rip) ⭐
                    if (this.method_37908() instanceof net.minecraft.class_3218 cws) {
                        cws.method_14199(net.minecraft.class_2398.field_11227,
                            livingTarget.method_23317(), livingTarget.method_23323(0.5), livingTarget.method_23321(),
                            1, 0.0, 0.0, 0.0, 0.0);
                        cws.method_8396(null, livingTarget.method_24515(),
                            net.minecraft.class_3417.field_14706, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                    }
                    // Cooldowns are recorded only for bot gear. Non-bot companions are limited by
                    // the first-hit flag instead, so they never write these cooldown keys here.
                    if (isBotGear) net.dallavio.weapontu.WeaponTuState.setCooldown(
                            this.method_5667(), net.dallavio.weapontu.WeaponKind.CRIMSON_CHAINSWORD, now);
                } else if (mainHand.method_31574(net.dallavio.weapontu.ModItems.GOLEM_HAMMER)) {
                    // Gọi skill búa golem
                    net.dallavio.weapontu.handler.GolemHammerHandler.use(this, now);
                    // Tự nhảy sau khi đánh búa (self jump) ⭐
                    this.method_5762(0.0, 0.7, 0.0);
                    this.field_6037 = true; // đánh dấu vận tốc đã đổi
                    if (isBotGear) net.dallavio.weapontu.WeaponTuState.setCooldown(
                            this.method_5667(), net.dallavio.weapontu.WeaponKind.GOLEM_HAMMER, now);
                }
            }
            }

            // === VAMPIRE SABRE PASSIVE: heal on hit (separate from right-click) ===
            // Use a different cooldown key (VAMPIRE_EMPOWER) so passive doesn't collide with skill
            if (mainHand.method_31574(net.dallavio.weapontu.ModItems.VAMPIRE_SABRE)
                    && !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(),
                    net.dallavio.weapontu.WeaponKind.VAMPIRE_EMPOWER, now)) {
                // Healing is 12% of the attack-damage attribute value. Example: 10 attack damage
                // heals 1.2, and 7.5 heals 0.9. The VAMPIRE_EMPOWER key is set right after, so the
                // heal runs at most once per cooldown, however fast hits land.
                double attackDmg = this.method_45325(net.minecraft.class_5134.field_23721);
                float healAmt = (float)(attackDmg * 0.12);
                this.method_6025(healAmt);
                if (this.method_37908() instanceof net.minecraft.class_3218 cws) {
                    cws.method_14199(net.minecraft.class_2398.field_11209,
                        livingTarget.method_23317(), livingTarget.method_23318() + 1.0,
                        livingTarget.method_23321(), 20, 0.3, 0.5, 0.3, 0.05);
                    cws.method_8396(null, livingTarget.method_24515(),
                        net.minecraft.class_3417.field_14746, net.minecraft.class_3419.field_15248,
                        1.0f, 1.2f);
                }
                net.dallavio.weapontu.WeaponTuState.setCooldown(this.method_5667(),
                    net.dallavio.weapontu.WeaponKind.VAMPIRE_EMPOWER, now);
            }

            // The items are tested in a fixed order in an if-else chain, so only the first
            // matching branch runs. Reaper only checks its cooldown here; whether it is set is
            // left to ReaperScytheHandler.onHit.
            if (mainHand.method_31574(net.dallavio.weapontu.ModItems.REAPER_SCYTHE)) {
                if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(),
                        net.dallavio.weapontu.WeaponKind.REAPER_SCYTHE, now)) {
                    net.dallavio.weapontu.handler.ReaperScytheHandler.onHit(this, livingTarget, now);
                }
            } else if (mainHand.method_31574(net.dallavio.weapontu.ModItems.EXPLOSION_SWORD)) {
                // Explosion chỉ cho bot có tag juggernaut_bot
                if (this.method_5752().contains("juggernaut_bot")) {
                    // The explosion deals a flat 30 damage with no block breaking. It needs the
                    // juggernaut_bot tag, and the EXPLOSION cooldown is set only after it fires.
                    if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(),
                            net.dallavio.weapontu.WeaponKind.EXPLOSION, now)) {
                        if (this.method_37908() instanceof net.minecraft.class_3218 sw) {
                            // No block break — chỉ damage + VFX
                            livingTarget.method_5643(sw.method_48963().method_48819(this, this), 30f);
                            sw.method_8396(null, livingTarget.method_24515(),
                                (net.minecraft.class_3414)net.minecraft.class_3417.field_15152.comp_349(),
                                net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                            sw.method_14199(net.minecraft.class_2398.field_11221,
                                livingTarget.method_23317(), livingTarget.method_23318() + 1.0,
                                livingTarget.method_23321(), 3, 0.5, 0.5, 0.5, 0.0);
                            sw.method_14199(net.minecraft.class_2398.field_11236,
                                livingTarget.method_23317(), livingTarget.method_23318() + 1.0,
                                livingTarget.method_23321(), 30, 1.0, 1.0, 1.0, 0.2);
                        }
                        net.dallavio.weapontu.WeaponTuState.setCooldown(this.method_5667(),
                            net.dallavio.weapontu.WeaponKind.EXPLOSION, now);
                    }
                }
            } else if (mainHand.method_31574(net.dallavio.weapontu.ModItems.EXCALIBUR_MORGAN)) {
                // Bot Excalibur: bắn mini beam mỗi hit, nhưng chỉ 20% chance ⭐
                if (method_59922().method_43057() < 0.20f) {
                    // The random float is below 0.20 on about one hit in five, so on average one
                    // mini beam per five hits. No cooldown applies, so two hits in a row can both
                    // fire.
                    net.dallavio.weapontu.handler.ExcaliburMorganHandler.shootMiniBeam(this);
                }
            } else if (mainHand.method_31574(net.dallavio.weapontu.ModItems.SAKURA_TESSEN)) {
                // Bot Sakura: bắn 1 skysweeper mỗi 3 hit ⭐
                sakuraHitCount++;
                // The counter goes up on each successful Sakura hit and fires on the third (counts
                // 1, 2, 3 → shoot → back to 0). It is never reset when the target or the weapon
                // changes, so hits on different targets add together.
                if (sakuraHitCount >= 3) {
                    sakuraHitCount = 0;
                    net.dallavio.weapontu.handler.SakuraHandler.shootBladeFrom(this);
                }
            } else if (mainHand.method_31574(net.dallavio.weapontu.ModItems.MJOLNIR)) {
                // Mjolnir: không có skill khi đánh
            } else if (mainHand.method_31574(net.dallavio.weapontu.ModItems.CRIMSON_CHAINSWORD)) {
                // Gọi shared handler
                net.dallavio.weapontu.handler.CrimsonChainswordHandler.onHit(this, livingTarget, now);
            } else if (mainHand.method_31574(net.dallavio.weapontu.ModItems.EVOKER_WAND)) {
                // Bot evoker wand: chỉ gọi skill 1 lần mỗi cooldown
                if (!net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(),
                        net.dallavio.weapontu.WeaponKind.EVOKER_WAND, now)) {
                    if (this.method_37908() instanceof net.minecraft.class_3218 sw) {
                        net.dallavio.weapontu.handler.EvokerWandHandler.onLeftClick(this);
                    }
                    // The cooldown is set even when the world is not a server world and the skill
                    // did not run, so a skipped call still uses up the window.
                    net.dallavio.weapontu.WeaponTuState.setCooldown(this.method_5667(),
                            net.dallavio.weapontu.WeaponKind.EVOKER_WAND, now);
                }
            } else if (mainHand.method_31574(net.dallavio.weapontu.ModItems.FREEZING_CHAKRAM)) {
                // Ném đĩa băng vào mục tiêu ⭐
                net.dallavio.weapontu.handler.FreezingChakramHandler.useByEntity(this, livingTarget, now);
            } else if (mainHand.method_31574(net.dallavio.weapontu.ModItems.WARPICK)) {
                // Warpick bot skill: chỉ ở đòn đầu tiên của bot này
                if (net.dallavio.weapontu.WeaponTuState.ZOMBIE_FIRST_HIT.add(this.method_5667())) {
                    // === SHARED LOGIC: random broken armor + durability damage ===
                    java.util.List<net.minecraft.class_1304> intactSlots = new java.util.ArrayList<>();
                    // Only non-empty, damageable items without the field_49630 component count as
                    // candidates, so the roll never lands on an empty slot or an item that can't
                    // take damage.
                    for (net.minecraft.class_1304 slot : new net.minecraft.class_1304[]{
                            net.minecraft.class_1304.field_6169, net.minecraft.class_1304.field_6174,
                            net.minecraft.class_1304.field_6172, net.minecraft.class_1304.field_6166}) {
                        net.minecraft.class_1799 armor = livingTarget.method_6118(slot);
                        if (!armor.method_7960() && armor.method_7963() && !armor.method_57826(net.minecraft.class_9334.field_49630)) {
                            intactSlots.add(slot);
                        }
                    }
                    if (!intactSlots.isEmpty()) {
                        // One slot is picked at random from the candidates, each with the same
                        // chance; with no candidates the whole effect is skipped and nothing is
                        // reported.
                        net.minecraft.class_1304 slot = intactSlots.get(method_59922().method_43048(intactSlots.size()));
                        net.minecraft.class_1799 armor = livingTarget.method_6118(slot);
                        // Lấy tên trước khi giáp có thể bị vỡ (stack rỗng)
                        String armorName = armor.method_7964().getString();
                        // The added damage is 30 plus a value from 0 to 40, so 30 to 70. Example:
                        // max durability 363, current damage 320, roll 50 gives 370 ≥ 363, so the
                        // piece breaks.
                        int dmg = 30 + method_59922().method_43048(41);
                        armor.method_7974(armor.method_7919() + dmg);
                        if (armor.method_7919() >= armor.method_7936()) {
                            // On breaking, the stack count is set to 0 and the slot is set to the
                            // empty stack, so the target no longer wears the broken piece. That is
                            // why the name was read before this point.
                            armor.method_7939(0);
                            livingTarget.method_5673(slot, net.minecraft.class_1799.field_8037);
                            if (livingTarget.method_37908() instanceof net.minecraft.class_3218 ws) {
                                ws.method_8396(null, livingTarget.method_24515(),
                                    net.minecraft.class_3417.field_15075, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                            }
                        }
                        // Chat report → owner ⭐
                        net.minecraft.class_1309 ownerChat = this.method_35057();
                        // The report goes only to an owner that is a server player; an owner of
                        // any other type gets no chat message.
                        if (ownerChat instanceof net.minecraft.class_3222 opChat) {
                            opChat.method_7353(
                                net.minecraft.class_2561.method_43469("message.weapontu.warpick.break_armor",
                                    dmg, armorName, livingTarget.method_5477().getString()),
                                false);
                        }
                        // VFX + âm thanh ⭐
                        if (livingTarget.method_37908() instanceof net.minecraft.class_3218 ws) {
                            ws.method_14199(net.minecraft.class_2398.field_11221,
                                livingTarget.method_23317(), livingTarget.method_23323(0.5),
                                livingTarget.method_23321(), 1, 0.0, 0.0, 0.0, 0.0);
                            ws.method_8396(null, livingTarget.method_24515(),
                                (net.minecraft.class_3414)net.minecraft.class_3417.field_15152.comp_349(),
                                net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                        }
                    }
                }
            }
        }

        // === WARPICK JUGGERNAUT SPECIAL SKILL: 5% chance phá giáp mỗi hit ⭐ ===
        if (hit && target instanceof net.minecraft.class_1309 jugTarget
                && this.method_5752().contains("juggernaut_bot")
                && this.method_6047().method_31574(net.dallavio.weapontu.ModItems.WARPICK)
                && method_59922().method_43057() < 0.05f) {
            // Same armor-damage logic as the Warpick first hit, but with no chat report and no
            // first-hit gate. A juggernaut bot can trigger it on any hit, including the same hit
            // that already ran the first-hit version.
            java.util.List<net.minecraft.class_1304> intactSlots = new java.util.ArrayList<>();
            for (net.minecraft.class_1304 slot : new net.minecraft.class_1304[]{
                    net.minecraft.class_1304.field_6169, net.minecraft.class_1304.field_6174,
                    net.minecraft.class_1304.field_6172, net.minecraft.class_1304.field_6166}) {
                net.minecraft.class_1799 armor = jugTarget.method_6118(slot);
                if (!armor.method_7960() && armor.method_7963() && !armor.method_57826(net.minecraft.class_9334.field_49630)) {
                    intactSlots.add(slot);
                }
            }
            if (!intactSlots.isEmpty()) {
                // Same roll as before: one candidate slot picked at random, then 30 to 70 damage,
                // and the slot is emptied once damage reaches max durability.
                net.minecraft.class_1304 slot = intactSlots.get(method_59922().method_43048(intactSlots.size()));
                net.minecraft.class_1799 armor = jugTarget.method_6118(slot);
                int dmg = 30 + method_59922().method_43048(41);
                armor.method_7974(armor.method_7919() + dmg);
                if (armor.method_7919() >= armor.method_7936()) {
                    armor.method_7939(0);
                    jugTarget.method_5673(slot, net.minecraft.class_1799.field_8037);
                }
                if (jugTarget.method_37908() instanceof net.minecraft.class_3218 ws) {
                    ws.method_8396(null, jugTarget.method_24515(),
                        (net.minecraft.class_3414)net.minecraft.class_3417.field_15152.comp_349(),
                        net.minecraft.class_3419.field_15248, 0.6f, 1.4f);
                    ws.method_14199(net.minecraft.class_2398.field_11205,
                        jugTarget.method_23317(), jugTarget.method_23323(0.5), jugTarget.method_23321(),
                        8, 0.3, 0.3, 0.3, 0.1);
                }
            }
        }
        return hit;
    }

    /**
     * All protection checks need both a non-null target and an owner. An unowned companion, or a
     * null target, goes straight to super.method_5980, so a null target still clears the current
     * target.
     */
    @Override public void method_5980(@org.jetbrains.annotations.Nullable net.minecraft.class_1309 target) { // TEAMMATE + ALLY PROTECTION
        // 1. TEAMMATE FRIENDLY FIRE BLOCK [Bảo hộ người chơi trong đội]
        if (target != null && method_6139() != null) {
            // Each return here exits without calling super, so the companion keeps whatever target
            // it had; it is not cleared.
            if (isTeammate(target)) return; // Không nhắm vào đồng đội

            // 2. HYPNOSIS PROTECTION [Không nhắm vào mục tiêu đang bị thôi miên]
            if (net.dallavio.weapontu.handler.HypnosisHandler.isHypnotized(target.method_5667())) return;

            // 3. NECROMANCER PROTECTION [Không nhắm vào necro minion]
            if (net.dallavio.weapontu.handler.NecroHandler.isNecroMinion(target)) return;

            // 4. Không nhắm vào companion cùng chủ
            if (target instanceof CompanionEntity comp) {
                // Companions are matched only by equal owner UUID, so two companions with the same
                // owner never target each other, while unowned companions are not protected by
                // this check.
                if (comp.method_6139() != null && comp.method_6139().equals(this.method_6139())) {
                    return;
                }
            }
        }
        super.method_5980(target);
    }

    /** Bot kẹt từ 30 ticks liên tục trở lên */
    public boolean isStalled() { return stallTicks >= 30; }
    /**
     * Sets the counter back to 0, so isStalled reports false until 30 ticks are counted again.
     */
    public void resetStall() { stallTicks = 0; }
    /**
     * Returns the raw count so callers can judge how close the bot is to the 30-tick stall limit.
     */
    public int stallTicksPublic() { return stallTicks; }

}
