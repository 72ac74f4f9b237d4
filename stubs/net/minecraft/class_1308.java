// Stand-in for Minecraft's MobEntity (class_1308): goals, target, navigation, look/move/jump controls, persistence.
package net.minecraft;

import java.util.EnumMap;

import net.dallavio.weapontu.mixin.MobEntityAccessor;

/**
 * Gives a mob goal and target selectors, navigation, and look, move and jump controls, built in
 * the constructor. On the server each tick runs them after the living-entity tick unless AI is
 * disabled.
 */
public class class_1308 extends class_1309 implements MobEntityAccessor {
    protected final class_1355 field_6201 = new class_1355();
    protected final class_1355 field_6185 = new class_1355();
    protected class_1333 field_6206;
    protected class_1335 field_6207;
    protected class_1334 field_6204;
    protected class_1408 field_6189;
    private class_1309 target;
    protected int field_6194;
    private final class_1413 visibilityCache = new class_1413(this);
    private final EnumMap<class_7, Float> pathfindingPenalties = new EnumMap<>(class_7.class);
    private boolean persistent;
    private boolean aiDisabled;
    private boolean canPickUpLoot;
    private boolean leftHanded;
    private final EnumMap<class_1304, Float> dropChances = new EnumMap<>(class_1304.class);

    protected class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
        this.field_6206 = new class_1333(this);
        this.field_6207 = new class_1335(this);
        this.field_6204 = new class_1334(this);
        this.field_6189 = this.method_5965(world);
        if (world != null && !world.field_9236) {
            this.method_5959();
        }
    }

    @Override
    public class_1355 getGoalSelector() {
        return field_6201;
    }

    @Override
    public class_1355 getTargetSelector() {
        return field_6185;
    }

    protected void method_5959() {
    }

    protected class_1408 method_5965(class_1937 world) {
        return new class_1409(this, world);
    }

    public static class_5132.class_5133 method_26828() {
        return class_1309.method_26827()
                .method_26868(class_5134.field_23717, 16.0)
                .method_26867(class_5134.field_23722);
    }

    /** First setup of a freshly spawned mob; returns the data for the next mob of the group. */
    public class_1315 method_5943(class_5281 world, class_1266 difficulty, class_3730 spawnReason, class_1315 entityData) {
        return entityData;
    }

    public class_1408 method_5942() {
        return field_6189;
    }

    public class_1333 method_5988() {
        return field_6206;
    }

    public class_1335 method_5962() {
        return field_6207;
    }

    public class_1334 method_5993() {
        return field_6204;
    }

    public class_1309 method_5968() {
        return target;
    }

    public void method_5980(class_1309 target) {
        this.target = target;
    }

    @Override
    public boolean method_18395(class_1309 target) {
        return super.method_18395(target);
    }

    /** Melee attack: damages the target by the attack damage attribute. */
    @Override
    public boolean method_6121(class_1297 target) {
        method_6114(target);
        // Only the attack damage attribute counts here; the game also adds enchantment effects and
        // knocks the target back.
        float damage = (float) method_26825(class_5134.field_23721);
        return target.method_5643(method_48923().method_48812(this), damage);
    }

    public class_1413 method_5985() {
        return visibilityCache;
    }

    public float method_5944(class_7 nodeType) {
        Float penalty = pathfindingPenalties.get(nodeType);
        return penalty != null ? penalty : 0.0f;
    }

    public void method_5941(class_7 nodeType, float penalty) {
        pathfindingPenalties.put(nodeType, penalty);
    }

    public boolean method_60953() {
        return false;
    }

    public void method_5966() {
    }

    public int method_5978() {
        return 40;
    }

    public int method_5986() {
        return 75;
    }

    public int method_5945() {
        return 10;
    }

    public void method_5971() {
        this.persistent = true;
    }

    public boolean method_17326() {
        return persistent;
    }

    public boolean method_5947() {
        return method_5765();
    }

    public boolean method_5931() {
        return true;
    }

    public void method_5977(boolean aiDisabled) {
        this.aiDisabled = aiDisabled;
    }

    public boolean method_5987() {
        return aiDisabled;
    }

    public void method_5952(boolean canPickUpLoot) {
        this.canPickUpLoot = canPickUpLoot;
    }

    public boolean method_5936() {
        return canPickUpLoot;
    }

    public void method_5937(boolean leftHanded) {
        this.leftHanded = leftHanded;
    }

    public boolean method_5961() {
        return leftHanded;
    }

    public void method_5946(class_1304 slot, float chance) {
        dropChances.put(slot, chance);
    }

    /**
     * Derived here from having a target; the game keeps this as a synced flag that is set
     * separately.
     */
    public boolean method_6510() {
        return target != null;
    }

    protected void method_5958() {
    }

    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        if (!method_5805()) {
            return class_1269.field_5811;
        }
        return method_5992(player, hand);
    }

    /** Interaction of a player with this mob. */
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        return class_1269.field_5811;
    }

    protected class_3414 method_5994() {
        return null;
    }

    protected class_3414 method_6002() {
        return null;
    }

    protected class_3414 method_6011(class_1282 source) {
        return null;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // The game runs this AI from its living-entity movement tick and first clears the
        // visibility cache; here it runs inside the tick and the cache is never cleared.
        if (!aiDisabled && method_5805() && method_37908() != null && !method_37908().field_9236) {
            field_6185.method_6275();
            field_6201.method_6275();
            field_6189.method_6360();
            method_5958();
            field_6207.method_6240();
            field_6206.method_6231();
            field_6204.method_6234();
        }
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10556("PersistenceRequired", persistent);
        nbt.method_10556("NoAI", aiDisabled);
        nbt.method_10556("CanPickUpLoot", canPickUpLoot);
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        this.persistent = nbt.method_10577("PersistenceRequired");
        this.aiDisabled = nbt.method_10577("NoAI");
        this.canPickUpLoot = nbt.method_10577("CanPickUpLoot");
    }
}
