/*
 * Melee goal that HypnosisHandler gives to hypnotized path-finding mobs (creepers excepted), so a
 * mob that has no attack goal of its own still fights for its owner. It runs while the mob's
 * current target is alive and within range: the mob walks to the target at the given speed,
 * re-pathing every 10 ticks, keeps looking at it, and once the target is within reach it swings
 * and attacks, at most once per 20-tick cooldown. Targets are chosen elsewhere (onOwnerAttack,
 * onOwnerHurt); this goal only chases and hits.
 */
package net.dallavio.weapontu.entity.goal;

import java.util.EnumSet;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1314;
import net.minecraft.class_1352;
import net.minecraft.class_5134;

public class AllyMeleeAttackGoal extends class_1352 {
    /** Ticks between two attacks. */
    private static final int ATTACK_COOLDOWN = 20;
    /** Ticks between two path requests while chasing. */
    private static final int REPATH_INTERVAL = 10;
    /** Damage of one hit for mobs that have no attack damage attribute, such as animals. */
    private static final float FALLBACK_DAMAGE = 2.0f;

    private final class_1314 mob;
    private final double speed;
    /**
     * Largest distance, in blocks, at which the goal starts or keeps chasing; compared squared.
     */
    private final float range;
    private int cooldown = 0;
    private int repathTicks = 0;

    public AllyMeleeAttackGoal(class_1314 mob, double speed, float range) {
        this.mob = mob;
        this.speed = speed;
        this.range = range;
        // Moves and looks while it runs, so idle wandering and looking goals wait.
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    /**
     * True for a live target within range. A target 5 blocks away with range 6 gives 25 against
     * 36 and starts the goal; one 7 blocks away gives 49 and does not.
     */
    private boolean hasTargetInRange() {
        class_1309 target = mob.method_5968();
        if (target == null || !target.method_5805()) return false;
        return mob.method_5858(target) <= (double) range * range;
    }

    @Override
    public boolean method_6264() {
        return hasTargetInRange();
    }

    @Override
    public boolean method_6266() {
        return hasTargetInRange();
    }

    @Override
    public void method_6269() {
        // The first tick asks for a path at once; the cooldown keeps running from the last fight.
        this.repathTicks = 0;
        class_1309 target = mob.method_5968();
        if (target != null) {
            mob.method_5942().method_6335(target, speed);
        }
    }

    @Override
    public void method_6270() {
        // Clears the path so the mob does not keep walking after the fight.
        mob.method_5942().method_6340();
    }

    @Override
    public void method_6268() {
        if (cooldown > 0) cooldown--;
        class_1309 target = mob.method_5968();
        if (target == null) return;

        mob.method_5988().method_6226(target, 30.0f, 30.0f);

        double distSq = mob.method_5858(target);
        if (--repathTicks <= 0) {
            repathTicks = REPATH_INTERVAL;
            mob.method_5942().method_6335(target, speed);
        }

        if (distSq <= getReachSq(target) && cooldown <= 0) {
            cooldown = ATTACK_COOLDOWN;
            mob.method_6104(class_1268.field_5808);
            attack(target);
        }
    }

    /**
     * Squared reach: twice the mob's width, squared, plus the target's width, so a wide mob such
     * as an iron golem or a ravager reaches further than a zombie (about 2.1 blocks for a zombie
     * against a player).
     */
    private double getReachSq(class_1309 target) {
        double reach = mob.method_17681() * 2.0;
        return reach * reach + target.method_17681();
    }

    /**
     * Mobs with an attack damage attribute attack the usual way (method_6121); the others, which
     * that attack cannot serve, deal a plain mob-attack hit instead.
     */
    private void attack(class_1309 target) {
        if (mob.method_5996(class_5134.field_23721) != null) {
            mob.method_6121(target);
        } else {
            target.method_5643(mob.method_48923().method_48812(mob), FALLBACK_DAMAGE);
        }
    }
}
