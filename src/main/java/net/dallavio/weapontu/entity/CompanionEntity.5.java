/*
 * Defines CompanionEntity, a mob subclass that decides friend or foe, screens and redirects
 * incoming damage, and reports which of its event weapons can fire. The two targeting overrides,
 * the enemy checks and the damage handler all defer to isTeammate. isTeammate combines the owner
 * value from method_6139, reconciliation records in BuddhaResurrectionEffect, TeamHandler
 * alliances and a shared method_5781 team. String tags from method_5752 (juggernaut_bot,
 * weapontu_bot, bot_ally, sculk_lantern_used) switch on event-specific rules. Weapon readiness
 * reads cooldowns in WeaponTuState and the spear, hook and tongue maps of the handlers, all keyed
 * by this entity's method_5667 value.
 */
package net.dallavio.weapontu.entity;

import net.dallavio.weapontu.WeaponKind;
import net.minecraft.class_1282;
import net.minecraft.class_1296;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2487;

import org.jetbrains.annotations.Nullable;

public class CompanionEntity extends class_1321 {

    /**
     * Starts at -1, and is written to NBT under "TicksUntilDespawn" and read back from it; no
     * other code here changes it.
     */
    private int ticksUntilDespawn = -1;

    @Override
    public boolean method_18395(class_1309 target) {
        // Teammates are refused before the inherited check runs, so the superclass never gets to
        // accept a friendly target.
        if (isTeammate(target)) return false;

        return super.method_18395(target);
    }

    @Override
    public boolean method_6178(class_1309 target, class_1309 owner) {
        // Same teammate veto as the one-argument override; the owner argument is passed through
        // unchanged to super.
        if (isTeammate(target)) return false;
        return super.method_6178(target, owner);
    }

    /**
     * Sets the owner of the companion and updates the nametag with the owner's username.
     */
    public void setOwnerAndNametag(class_1657 owner) {
        // The owner argument is dereferenced at once, so a null owner throws before any state
        // changes.
        this.method_6174(owner.method_5667());
        this.method_6173(true, true);
        this.method_5665(owner.method_5477());
        this.method_5880(true);
    }



    /**
     * Returns true at the first rule that matches, and false only when every rule fails. The
     * entity whose method_5667 value equals this companion's method_6139 value counts as a
     * teammate, and so does any player TeamHandler lists as an ally of that owner. For example, if
     * two companions hold owner values A and B and TeamHandler.areAllies(A, B) is true, each
     * treats the other as a teammate.
     */
    private boolean isTeammate(class_1309 entity) {
        if (this.method_6171(entity)) return true;
        if (entity.method_5667().equals(this.method_6139())) return true;
        
        // Circle of Reconciliation Check (Chống bội phản)
        if (net.dallavio.weapontu.cosmetics.BuddhaResurrectionEffect.isReconciled(this.method_5667(), entity.method_5667())) return true;
        
        // A null owner skips the owner-based reconciliation and alliance checks, leaving only the
        // companion-to-companion and team rules below.
        if (this.method_6139() != null) {
            if (net.dallavio.weapontu.cosmetics.BuddhaResurrectionEffect.isReconciled(this.method_6139(), entity.method_5667())) return true;
            
            // Form Ally/Enemy Teams
            if (entity instanceof class_1657 pe && net.dallavio.weapontu.handler.TeamHandler.areAllies(this.method_6139(), pe.method_5667())) {
                return true;
            }
        }

        // Checks the other companion's view of this one too, so one-sided recognition is enough to
        // count as teammates.
        if (entity instanceof CompanionEntity ce) {
            if (ce.method_6171(this)) return true;
            if (this.method_6139() != null && this.method_6139().equals(ce.method_6139())) return true;

            // Handler teams check
            if (this.method_6139() != null && ce.method_6139() != null) {
                if (net.dallavio.weapontu.handler.TeamHandler.areAllies(this.method_6139(), ce.method_6139())) return true;
            }
        }
        // The last fallback needs only this entity to have a team; the target's team is passed to
        // method_1206 even when it is null.
        if (this.method_5781() != null && this.method_5781().method_1206(entity.method_5781())) return true;
        return false;
    }

    /**
     * A juggernaut_bot answers purely from JuggernautEventManager.isHunter, skipping the
     * player-type and teammate checks below, so even a non-player can be an enemy.
     */
    private boolean isEnemyPlayer(class_1309 target) {
        if (this.method_5752().contains("juggernaut_bot")) {
            return net.dallavio.weapontu.handler.JuggernautEventManager.isHunter(target.method_5667());
        }

        if (!(target instanceof class_1657)) return false;
        if (isTeammate(target)) return false;
        
        class_1309 owner = this.method_35057();
        // With no owner from method_35057, every player who is not a teammate counts as an enemy.
        if (owner == null) return true;

        if (target.equals(owner)) return false;

        // Kiểm tra team phe đối đầu
        net.minecraft.class_268 ownerTeam = owner.method_5781();
        net.minecraft.class_268 targetTeam = target.method_5781();
        // A target on the owner's team is spared even when isTeammate did not match it.
        if (ownerTeam != null && ownerTeam.method_1206(targetTeam)) return false;

        return true;
    }

    /**
     * Only another CompanionEntity can be an enemy bot; any other entity returns false.
     */
    private boolean isEnemyBot(class_1309 target) {
        if (target instanceof CompanionEntity bot) {
            if (target == this || isTeammate(target)) return false;
            
            boolean thisJugg = this.method_5752().contains("juggernaut_bot");
            boolean otherJugg = bot.method_5752().contains("juggernaut_bot");
            
            if (thisJugg && otherJugg) return false; // Cùng sự kiện Juggernaut => Không đánh nhau
            // Exactly one juggernaut_bot makes the pair hostile, whatever their weapontu_bot or
            // ally tags are.
            if (thisJugg != otherJugg) return true; // 1 bot thường vs 1 Juggernaut => Đối kháng
            
            // Logic đặc biệt cho bot trong sự kiện weapontubot
            boolean thisBot = this.method_5752().contains("weapontu_bot");
            boolean otherBot = bot.method_5752().contains("weapontu_bot");
            
            if (thisBot || otherBot) {
                // A bot is on the allied side if it carries bot_ally or if method_35057 returns a
                // player. For example, a weapontu_bot owned by a player against an untagged,
                // unowned weapontu_bot gives true and false, which takes the hostile branch.
                boolean thisAlly = this.method_5752().contains("bot_ally") || this.method_35057() instanceof class_1657;
                boolean otherAlly = bot.method_5752().contains("bot_ally") || bot.method_35057() instanceof class_1657;
                
                // Two allied bots fight only when both have a team and the teams differ; if either
                // team is null the result is false.
                if (thisAlly && otherAlly) {
                    // Cùng phe (Player) -> Chỉ đánh bot khi team khác nhau
                    return this.method_5781() != null && bot.method_5781() != null && !this.method_5781().method_1206(bot.method_5781());
                } else if (thisAlly != otherAlly) {
                    return true; // Khác phe -> Đánh
                }
                
                // At this point thisAlly equals otherAlly and both-true has already returned, so
                // two non-allied event bots attack each other.
                if (!thisAlly && !otherAlly) {
                    return true; // Cả hai không phải đồng minh -> Đánh
                }
                
                return false;
            }
            
            // Without either event tag, companions that are not teammates leave each other alone.
            return false; // Không bot nào thuộc sự kiện => Không đánh nhau
        }
        return false;
    }


    @Nullable
    @Override
    public class_1296 method_5613(net.minecraft.class_3218 world, class_1296 entity) {
        return null; // Không cho sinh sản
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        // Always written, including the default -1, so a reload restores the exact value.
        nbt.method_10569("TicksUntilDespawn", this.ticksUntilDespawn);
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        // Data without the key keeps the -1 default rather than reading a missing int.
        if (nbt.method_10545("TicksUntilDespawn")) {
            this.ticksUntilDespawn = nbt.method_10550("TicksUntilDespawn");
        }
    }

    @Override
    public boolean method_6481(class_1799 stack) {
        // Every stack is rejected, including an empty one.
        return false; // Không có vật phẩm dùng để sinh sản
    }

    /**
     * Hits absorbed by the Excalibur barrier; each absorbed hit takes one, and at 0 the barrier
     * branch no longer applies.
     */
    private int excaliburBlocksLeft = 3;

    /**
     * Checks run in a fixed order: invulnerability, owner hits, Shadow Blade reveal, Evoker Wand
     * immunity, Excalibur barrier, Axolotl Boots revive, and then the real damage call. Each early
     * return skips super, so no health loss and no retargeting happen.
     */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // The method_5679 check comes first, so an exempt source never triggers the Shadow Blade
        // or barrier side effects.
        if (this.method_5679(source)) return false;
        
        // Không nhận sát thương từ chủ
        if (source.method_5529() != null && source.method_5529().equals(this.method_35057())) {
            // With a null owner, equals(null) is false, so an unowned companion takes damage from
            // every source.
            return false;
        }

        // Bị đánh thì hết tàng hình Shadow Blade
        if (!this.method_37908().method_8608() && this.method_6047().method_31574(net.dallavio.weapontu.ModItems.SHADOW_BLADE)) {
            // Runs before the immunity checks, so even a hit that the Evoker Wand, barrier or
            // revive then cancels still ends the invisibility.
            net.dallavio.weapontu.handler.ShadowBladeHandler.endInvis(this, this.method_5667());
        }
        if (!this.method_37908().method_8608() && this.method_6047().method_31574(net.dallavio.weapontu.ModItems.EVOKER_WAND)
                && source.method_48789(net.minecraft.class_8103.field_42247)) {
            // Miễn loại sát thương này khi cầm Evoker Wand
            return false;
        }

        // Excalibur Barrier (Miễn dính sát thương tối đa 3 lần thay cho máu bot)
        if (this.method_6047().method_31574(net.dallavio.weapontu.ModItems.EXCALIBUR) && excaliburBlocksLeft > 0) {
            // Sources in the field_42242 tag pass straight through the barrier without using a
            // charge; the same tag also blocks the boots revive below.
            if (!source.method_48789(net.minecraft.class_8103.field_42242)) {
                excaliburBlocksLeft--;
                // The counter drops on every side, but the sound and particles are only played
                // when the world is a class_3218.
                if (this.method_37908() instanceof net.minecraft.class_3218 sw) {
                    sw.method_8396(null, this.method_24515(), net.minecraft.class_3417.field_15150, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                    sw.method_14199(net.minecraft.class_2398.field_11207, this.method_23317(), this.method_23318() + 1.0, this.method_23321(), 10, 0.5, 0.5, 0.5, 0.1);
                }
                return false; // miss hoàn toàn nhát đánh
            }
        }

        // Axolotl Boots: hồi sinh khi nhận đòn chí mạng
        float finalHealth = this.method_6032() - amount;
        if (finalHealth <= 0.0f && !source.method_48789(net.minecraft.class_8103.field_42242)) {
            net.minecraft.class_1799 boots = this.method_6118(net.minecraft.class_1304.field_6166);
            if (!boots.method_7960() && boots.method_31574(net.dallavio.weapontu.ModItems.AXOLOTL_BOOTS)) {
                // Without a server, now is 0, and 0 > lastTrigger + 2400 never holds, so the
                // revive cannot fire. On a server the first revive also needs a game time above
                // 2400.
                long now = this.method_5682() != null ? this.method_5682().method_3780() : 0;
                long lastTrigger = net.dallavio.weapontu.WeaponTuState.ZOMBIE_AXOLOTL_CD.getOrDefault(this.method_5667(), 0L);
                // For example, a revive at game time 5000 is stored, and the next one needs now to
                // exceed 7400.
                if (now > lastTrigger + 2400L) { // 120 sec CD
                    this.method_6025(250.0f); // Hồi 250 HP
                    // Effects are cleared first, so the one added next is the only effect left
                    // after the revive.
                    this.method_6012(); // Xóa sạch mọi hiệu ứng
                    this.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5907, 160, 4, false, false, false));
                    if (this.method_37908() instanceof net.minecraft.class_3218 sw) {
                        sw.method_14199(net.minecraft.class_2398.field_11201, this.method_23317(), this.method_23318() + 1.0, this.method_23321(), 10, 0.2, 0.2, 0.2, 0.1);
                    }
                    // The cooldown map is keyed by this entity's method_5667 value, so it holds
                    // across different pairs of boots.
                    net.dallavio.weapontu.WeaponTuState.ZOMBIE_AXOLOTL_CD.put(this.method_5667(), now);
                    return false; // Cancel damage completely
                }
            }
        }

        // Retargeting is considered only when super reports that damage was applied and the
        // source's method_5529 is a class_1309.
        boolean damaged = super.method_5643(source, amount);
        if (damaged && source.method_5529() instanceof class_1309 attacker) {
            if (!isTeammate(attacker) && !attacker.equals(this.method_35057())) {
                // Chỉ đổi mục tiêu nếu mục tiêu hiện tại đã chết hoặc chưa có mục tiêu nào
                if (this.method_5968() == null || !this.method_5968().method_5805()) {
                    this.method_5980(attacker);
                }
            }
        }
        return damaged;
    }

    /**
     * Only bots tagged juggernaut_bot or weapontu_bot, standing in a class_3218 world with a
     * non-null position, get a tool. A held WARPICK is never replaced.
     */
    private static void equipMiningToolFor(CompanionEntity entity, net.minecraft.class_2338 pos) {
        if (!entity.method_5752().contains("juggernaut_bot") && !entity.method_5752().contains("weapontu_bot")) return;
        if (pos == null || !(entity.method_37908() instanceof net.minecraft.class_3218 sw)) return;
        
        if (entity.method_6047().method_31574(net.dallavio.weapontu.ModItems.WARPICK)) return; // Bảo vệ Warpick vĩnh viễn
        
        net.minecraft.class_2680 state = sw.method_8320(pos);
        net.minecraft.class_1799 tool = null;
        
        // Chọn công cụ theo loại khối
        if (state.method_26164(net.minecraft.class_3481.field_33715)) {
            tool = new net.minecraft.class_1799(net.minecraft.class_1802.field_8377);
        } else if (state.method_26164(net.minecraft.class_3481.field_33713)) {
            tool = new net.minecraft.class_1799(net.minecraft.class_1802.field_8556);
        } else if (state.method_26164(net.minecraft.class_3481.field_33716)) {
            // Dùng tay không
            entity.method_5673(net.minecraft.class_1304.field_6173, net.minecraft.class_1799.field_8037);
            return;
        }
        
        if (tool != null) {
            // The registry entry is fetched from the world's registry access each time and added
            // at level 2 to a freshly made stack, which then replaces whatever was held.
            tool.method_7978(sw.method_30349().method_30530(net.minecraft.class_7924.field_41265).method_40290(net.minecraft.class_1893.field_9131), 2);
            entity.method_5673(net.minecraft.class_1304.field_6173, tool);
        }
    }

    /**
     * GUARDIAN_CANNON counts as ready while this is 0 or more, so the starting value of 0 already
     * allows it.
     */
    public int guardianLaserTicks = 0;
    /**
     * Six slots that start as null; every check below treats null or empty stacks as absent.
     */
    public net.minecraft.class_1799[] juggWeapons = new net.minecraft.class_1799[6];

    /**
     * Matches by item identity only, so stack count and data never matter.
     */
    public static boolean isWallBreakerWeapon(net.minecraft.class_1799 stack) {
        if (stack == null || stack.method_7960()) return false;
        net.minecraft.class_1792 item = stack.method_7909();
        return item == net.dallavio.weapontu.ModItems.ARMADILLO_DETONATOR
            || item == net.dallavio.weapontu.ModItems.SONIC_CROSSBOW
            || item == net.dallavio.weapontu.ModItems.VILLAGER_WAND
            || item == net.dallavio.weapontu.ModItems.AIGLOS
            || item == net.dallavio.weapontu.ModItems.LICH_STAFF
            || item == net.dallavio.weapontu.ModItems.MAGMA_CANNON
            || item == net.dallavio.weapontu.ModItems.PUFFERFISH_CANNON;
    }

    /**
     * Returns true at the first wall-breaker slot whose skill is ready. For example, a LICH_STAFF
     * off cooldown is ready at distSq 500 (below 625) but not at 700.
     */
    public boolean hasReadyWallBreakerWeapon(net.minecraft.class_1309 target, double distSq, long now) {
        if (this.juggWeapons == null || this.juggWeapons.length == 0 || target == null) return false;
        
        for (net.minecraft.class_1799 stack : this.juggWeapons) {
            if (isWallBreakerWeapon(stack) && isJuggWeaponSkillReady(stack, target, distSq, now)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every class_1753 counts as a bow. A class_1764 counts too, except SONIC_CROSSBOW and
     * CORRUPTED_CROSSBOW, which have their own skill rules.
     */
    private static boolean isBowWeapon(net.minecraft.class_1799 stack) {
        if (stack == null || stack.method_7960()) return false;
        net.minecraft.class_1792 item = stack.method_7909();
        if (item instanceof net.minecraft.class_1753) return true;
        if (item instanceof net.minecraft.class_1764) {
            if (item == net.dallavio.weapontu.ModItems.SONIC_CROSSBOW || item == net.dallavio.weapontu.ModItems.CORRUPTED_CROSSBOW) return false;
            return true;
        }
        return false;
    }

    /**
     * Tags and item classes are tested first, then bows, then a fixed exclusion list. Anything
     * left, including an item that is not a weapon at all, falls through to true.
     */
    private static boolean isMeleeWeapon(net.minecraft.class_1799 stack) {
        if (stack == null || stack.method_7960()) return false;
        if (stack.method_31573(net.minecraft.class_3489.field_42611) || stack.method_31573(net.minecraft.class_3489.field_42612)) return true;
        
        net.minecraft.class_1792 item = stack.method_7909();
        if (item instanceof net.minecraft.class_1829 || item instanceof net.minecraft.class_1743) return true;
        
        if (isBowWeapon(stack)) return false;
        
        if (item == net.dallavio.weapontu.ModItems.SONIC_CROSSBOW) return false;
        if (item == net.dallavio.weapontu.ModItems.LICH_STAFF) return false;
        if (item == net.dallavio.weapontu.ModItems.VILLAGER_WAND) return false;
        if (item == net.dallavio.weapontu.ModItems.VOID_STAFF) return false;
        if (item == net.dallavio.weapontu.ModItems.PUFFERFISH_CANNON) return false;
        if (item == net.dallavio.weapontu.ModItems.BEEHIVE_BLASTER) return false;
        if (item == net.dallavio.weapontu.ModItems.GUARDIAN_CANNON) return false;
        if (item == net.dallavio.weapontu.ModItems.SHRINK_RAY) return false;
        if (item == net.dallavio.weapontu.ModItems.CORRUPTED_CROSSBOW) return false;
        if (item == net.dallavio.weapontu.ModItems.HARPOON_LAUNCHER) return false;
        if (item == net.dallavio.weapontu.ModItems.RIBBIT_REEL) return false;
        
        return true;
    }

    /**
     * Items with their own checks are tested before the generic WeaponKind fallback, so their
     * distance bands override a plain cooldown test. Each band compares squared values, so distSq
     * > 4.0 && distSq < 900.0 means a distance strictly between 2 and 30.
     */
    private boolean isJuggWeaponSkillReady(net.minecraft.class_1799 stack, net.minecraft.class_1309 target, double distSq, long now) {
        if (stack == null || stack.method_7960()) return false;
        net.minecraft.class_1792 item = stack.method_7909();
        
        // Vũ khí có điều kiện khoảng cách/trạng thái riêng
        if (item == net.dallavio.weapontu.ModItems.SONIC_CROSSBOW) {
            return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.SONIC, now) && distSq > 4.0 && distSq < 900.0;
        }
        if (item == net.dallavio.weapontu.ModItems.LICH_STAFF) {
            return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.LICH_STAFF, now) && distSq < 625.0;
        }
        if (item == net.dallavio.weapontu.ModItems.VILLAGER_WAND) {
            return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.VILLAGER_WAND, now) && distSq < 1600.0;
        }
        if (item == net.dallavio.weapontu.ModItems.VOID_STAFF) {
            return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.VOID_STAFF_BULLET, now) && distSq < 400.0;
        }
        if (item == net.dallavio.weapontu.ModItems.PUFFERFISH_CANNON) {
            return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.PUFFERFISH_CANNON, now) && distSq < 400.0;
        }
        if (item == net.dallavio.weapontu.ModItems.ARMADILLO_DETONATOR) {
            return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.ARMADILLO_DETONATOR, now) && distSq < 400.0;
        }
        if (item == net.dallavio.weapontu.ModItems.POSEIDON_TRIDENT) {
            // This needs a distance above 10 as well as below 25, so a target that is too close
            // fails even when the cooldown is over.
            return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.POSEIDON_TRIDENT, now) && distSq > 100.0 && distSq < 625.0;
        }
        if (item == net.dallavio.weapontu.ModItems.EXCALIBUR_MORGAN) {
            return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.EXCALIBUR_MORGAN, now) && distSq < 400.0;
        }
        if (item == net.dallavio.weapontu.ModItems.AIGLOS) {
            return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.AIGLOS, now)
                && !net.dallavio.weapontu.handler.AiglosHandler.SPEARS.containsKey(this.method_5667()) && distSq > 4.0 && distSq < 625.0;
        }
        if (item == net.dallavio.weapontu.ModItems.CORRUPTED_CROSSBOW) {
            return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.CORRUPTED_CROSSBOW, now) && distSq > 9.0 && distSq < 625.0;
        }
        if (item == net.dallavio.weapontu.ModItems.HARPOON_LAUNCHER) {
            // Also blocked while HarpoonLauncherHandler.HOOKS has an entry for this entity, and it
            // needs a distance between 5 and 30.
            return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.HARPOON_LAUNCHER, now)
                && !net.dallavio.weapontu.handler.HarpoonLauncherHandler.HOOKS.containsKey(this.method_5667()) && distSq > 25.0 && distSq < 900.0;
        }
        if (item == net.dallavio.weapontu.ModItems.ARACHNE_SCEPTRE) {
            return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.ARACHNE_EMPOWER, now) && distSq < 400.0;
        }
        
        if (item == net.dallavio.weapontu.ModItems.SHADOW_BLADE) return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.SHADOW_BLADE, now) && distSq < 400.0;
        if (item == net.dallavio.weapontu.ModItems.EVOKER_WAND) return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.EVOKER_WAND, now) && distSq < 225.0;
        if (item == net.dallavio.weapontu.ModItems.CRIMSON_CHAINSWORD) return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.CRIMSON_CHAINSWORD, now) && distSq < 400.0;
        if (item == net.dallavio.weapontu.ModItems.SCULKWEAVERS_LANTERN) {
            // The tag makes the lantern permanently unavailable for this entity, even after its
            // cooldown has ended.
            if (this.method_5752().contains("sculk_lantern_used")) return false; // Chỉ dùng 1 lần duy nhất
            return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.SCULKWEAVERS_LANTERN, now) && distSq < 900.0;
        }
        if (item == net.dallavio.weapontu.ModItems.DOMAIN_SWORD) return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.DOMAIN, now) && distSq < 100.0;
        if (item == net.dallavio.weapontu.ModItems.BLIZZARD_SWORD) return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.BLIZZARD, now) && distSq > 9.0 && distSq < 400.0;
        if (item == net.dallavio.weapontu.ModItems.WIND_BLADE) return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.WIND, now) && distSq > 9.0 && distSq < 200.0;
        if (item == net.dallavio.weapontu.ModItems.DRAGONFLAME_CATALYST) return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.DRAGON_BREATH, now) && distSq < 400.0;
        if (item == net.dallavio.weapontu.ModItems.SHRINK_RAY) return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.SHRINK_RAY, now) && distSq > 16.0 && distSq < 400.0;
        if (item == net.dallavio.weapontu.ModItems.BEEHIVE_BLASTER) return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.BEEHIVE_BLASTER, now) && distSq > 4.0 && distSq < 256.0;
        // The only check here that ignores WeaponTuState cooldowns entirely; it depends on
        // guardianLaserTicks and range alone.
        if (item == net.dallavio.weapontu.ModItems.GUARDIAN_CANNON) return this.guardianLaserTicks >= 0 && distSq < 576.0;
        if (item == net.dallavio.weapontu.ModItems.DRAGON_KATANA) return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.DRAGON_KATANA, now) && distSq > 100.0 && distSq < 625.0;
        // Blocked while RibbitReelHandler.TONGUES has an entry for this entity, and it needs a
        // distance between 4 and 20.
        if (item == net.dallavio.weapontu.ModItems.RIBBIT_REEL) return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.RIBBIT_REEL, now) && !net.dallavio.weapontu.handler.RibbitReelHandler.TONGUES.containsKey(this.method_5667()) && distSq > 16.0 && distSq < 400.0;
        if (item == net.dallavio.weapontu.ModItems.MJOLNIR) return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.MJOLNIR, now) && distSq < 400.0;
        if (item == net.dallavio.weapontu.ModItems.FREEZING_CHAKRAM) return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.FREEZING_CHAKRAM, now) && distSq < 400.0;
        if (item == net.dallavio.weapontu.ModItems.MAGMA_CANNON) return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), net.dallavio.weapontu.WeaponKind.MAGMA_CANNON, now) && distSq < 625.0;

        // Các vũ khí còn lại chỉ kiểm tra hồi chiêu qua WeaponKind
        WeaponKind kind = net.dallavio.weapontu.WeaponTuMod.getKindFromItem(item);
        if (kind != null) {
            // A bow that maps to a kind is still reported as not ready, so bows never pass this
            // fallback.
            if (isBowWeapon(stack)) return false;
            return !net.dallavio.weapontu.WeaponTuState.isOnCooldown(this.method_5667(), kind, now);
        }

        // Items with no mapped kind are never ready.
        return false;
    }
}
