// Stand-in for Minecraft's LivingEntity (class_1309): health, attributes, status effects, equipment, hands, attacker, damage and death.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.dallavio.weapontu.mixin.LivingEntityAccessor;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;

/**
 * Keeps health, absorption, attributes, status effects, equipment and item use for a living
 * entity. On the server it imitates a reduced form of the game's damage, death, effect and tick
 * handling, firing Fabric's damage, death and kill events. Attributes start from Fabric-registered
 * defaults, and equipped items' attribute modifiers are applied lazily whenever an attribute is
 * read.
 */
public class class_1309 extends class_1297 implements LivingEntityAccessor {
    private final class_5131 attributes;
    private float health;
    private float absorption;
    private final Map<class_6880<class_1291>, class_1293> effects = new LinkedHashMap<>();
    private final EnumMap<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    private class_4095<?> brain;

    public final class_8080 field_42108 = new class_8080();
    public float field_6283;
    public float field_6220;
    public float field_6241;
    public float field_6259;
    public float field_6250;
    public float field_6212;
    public float field_6227;
    public boolean field_6282;
    public boolean field_6252;
    public class_1268 field_6266;
    public int field_6279;
    public int field_6213;
    public int field_6235;
    public int field_6254;
    protected boolean field_6272;
    protected float field_6253;

    private class_1282 recentDamageSource;
    private int recentDamageTime;
    private class_1309 attacker;
    private int lastAttackedTime;
    private class_1309 attacking;
    private int lastAttackTime;
    private class_1268 activeHand;
    private class_1799 activeItem;
    private int itemUseTimeLeft;
    private boolean fallFlying;
    private int riptideTicks;
    private int stuckArrows;
    private int stingers;

    public class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        class_5132 defaults = FabricDefaultAttributeRegistry.get(type);
        if (defaults == null) {
            defaults = defaultAttributesStandin();
        }
        this.attributes = new class_5131(defaults);
        this.health = (float) attributes.method_26852(class_5134.field_23716);
    }

    // ---- attributes ----

    /** Default attributes of a kind not registered through Fabric (null: each attribute's own default). */
    protected class_5132 defaultAttributesStandin() {
        return null;
    }

    public class_5131 method_6127() {
        return attributes;
    }

    public class_1324 method_5996(class_6880<class_1320> attribute) {
        syncEquipmentModifiersStandin();
        return attributes.method_45329(attribute);
    }

    public double method_26825(class_6880<class_1320> attribute) {
        syncEquipmentModifiersStandin();
        return attributes.method_26852(attribute);
    }

    private final EnumMap<class_1304, class_9285> appliedModifiers = new EnumMap<>(class_1304.class);
    private boolean syncingModifiers;

    /** The attribute modifiers of what is equipped apply to this entity's attributes (re-read whenever attributes are). */
    protected void syncEquipmentModifiersStandin() {
        // appliedModifiers is still null if this runs from the base entity constructor, before
        // field initializers. The game applies equipment modifiers once per tick when it detects
        // an equipment change, not on each attribute read.
        if (syncingModifiers || appliedModifiers == null) {
            return;
        }
        syncingModifiers = true;
        try {
            for (class_1304 slot : class_1304.values()) {
                class_1799 stack = method_6118(slot);
                class_9285 current = stack.method_7960() ? null : stack.method_57824(class_9334.field_49636);
                class_9285 applied = appliedModifiers.get(slot);
                if (current == applied) {
                    continue;
                }
                if (applied != null) {
                    for (class_9285.class_9287 entry : applied.comp_2393()) {
                        if (entry.comp_2397().method_57286(slot)) {
                            attributes.method_45329(entry.comp_2395()).method_6200(entry.comp_2396().comp_2447());
                        }
                    }
                }
                if (current != null) {
                    for (class_9285.class_9287 entry : current.comp_2393()) {
                        if (entry.comp_2397().method_57286(slot)) {
                            attributes.method_45329(entry.comp_2395()).method_55696(entry.comp_2396());
                        }
                    }
                    appliedModifiers.put(slot, current);
                } else {
                    appliedModifiers.remove(slot);
                }
            }
        } finally {
            syncingModifiers = false;
        }
    }

    public double method_45325(class_6880<class_1320> attribute) {
        return method_26825(attribute);
    }

    public double method_26826(class_6880<class_1320> attribute) {
        return attributes.method_26864(attribute);
    }

    public static class_5132.class_5133 method_26827() {
        return new class_5132.class_5133()
                .method_26867(class_5134.field_23716)
                .method_26867(class_5134.field_23718)
                .method_26867(class_5134.field_23719)
                .method_26867(class_5134.field_23724)
                .method_26867(class_5134.field_23725)
                .method_26867(class_5134.field_47760)
                .method_26867(class_5134.field_47761);
    }

    // ---- health ----

    public float method_6032() {
        return health;
    }

    public void method_6033(float health) {
        this.health = Math.max(0.0f, Math.min(health, method_6063()));
    }

    public float method_6063() {
        return (float) method_26825(class_5134.field_23716);
    }

    public void method_6025(float amount) {
        if (health > 0.0f) {
            method_6033(health + amount);
        }
    }

    public boolean method_29504() {
        return health <= 0.0f;
    }

    @Override
    public boolean method_5805() {
        return !method_31481() && health > 0.0f;
    }

    public float method_6067() {
        return absorption;
    }

    public void method_6073(float amount) {
        this.absorption = Math.max(0.0f, amount);
    }

    public boolean method_6109() {
        return false;
    }

    // ---- status effects ----

    public Collection<class_1293> method_6026() {
        return new ArrayList<>(effects.values());
    }

    public Map<class_6880<class_1291>, class_1293> method_6088() {
        return effects;
    }

    public boolean method_6059(class_6880<class_1291> effect) {
        return effects.containsKey(effect);
    }

    public class_1293 method_6112(class_6880<class_1291> effect) {
        return effects.get(effect);
    }

    public boolean method_6092(class_1293 effect) {
        return method_37222(effect, null);
    }

    public boolean method_37222(class_1293 effect, class_1297 source) {
        if (!method_6049(effect)) {
            return false;
        }
        class_1293 current = effects.get(effect.method_5579());
        if (current == null) {
            effects.put(effect.method_5579(), effect);
            effectStartedStandin(effect, source);
            return true;
        }
        if (current.method_5590(effect)) {
            effectStartedStandin(current, source);
            return true;
        }
        return false;
    }

    public void method_37082(class_1293 effect, class_1297 source) {
        class_1293 old = effects.put(effect.method_5579(), effect);
        if (old != null) {
            effectEndedStandin(old);
        }
        effectStartedStandin(effect, source);
    }

    // What the vanilla effects do, as far as the stand-in keeps it: attribute modifiers, absorption,
    // instant health/damage, and the periodic regeneration/poison/wither.
    private void effectStartedStandin(class_1293 effect, class_1297 source) {
        class_6880<class_1291> type = effect.method_5579();
        int level = effect.method_5578() + 1;
        effectModifierStandin(type, level, true);
        if (type == class_1294.field_5898) {
            method_6073(Math.max(absorption, 4.0f * level));
        } else if (type == class_1294.field_5915 || type == class_1294.field_5921) {
            // undead are hurt by instant health and healed by instant damage
            if ((type == class_1294.field_5915) != method_5864().method_20210(class_3483.field_46232)) {
                method_6025(4 << effect.method_5578());
            } else {
                method_5643(method_48923().method_48815(source, source), 6 << effect.method_5578());
            }
        }
    }

    private void effectEndedStandin(class_1293 effect) {
        class_6880<class_1291> type = effect.method_5579();
        effectModifierStandin(type, effect.method_5578() + 1, false);
        if (type == class_1294.field_5898) {
            method_6073(0.0f);
        } else if (type == class_1294.field_5914 && health > method_6063()) {
            method_6033(method_6063());
        }
    }

    private void effectModifierStandin(class_6880<class_1291> type, int level, boolean add) {
        class_6880<class_1320> attribute = null;
        double amount = 0.0;
        class_1322.class_1323 operation = class_1322.class_1323.field_6328;
        if (type == class_1294.field_5904) {
            attribute = class_5134.field_23719;
            amount = 0.2 * level;
            operation = class_1322.class_1323.field_6331;
        } else if (type == class_1294.field_5909) {
            attribute = class_5134.field_23719;
            amount = -0.15 * level;
            operation = class_1322.class_1323.field_6331;
        } else if (type == class_1294.field_5910) {
            attribute = class_5134.field_23721;
            amount = 3.0 * level;
        } else if (type == class_1294.field_5911) {
            attribute = class_5134.field_23721;
            amount = -4.0 * level;
        } else if (type == class_1294.field_5914) {
            attribute = class_5134.field_23716;
            amount = 4.0 * level;
        }
        if (attribute == null) {
            return;
        }
        class_2960 id = class_2960.method_60656("effect." + type.method_55840().replace(':', '.'));
        class_1324 instance = attributes.method_45329(attribute);
        instance.method_6200(id);
        if (add) {
            instance.method_26837(new class_1322(id, amount, operation));
        }
    }

    /** One tick of the effects: periodic ones act, run-out ones end. */
    private void tickEffectsStandin() {
        for (class_1293 effect : new ArrayList<>(effects.values())) {
            class_6880<class_1291> type = effect.method_5579();
            int duration = effect.method_5584();
            int amp = effect.method_5578();
            if (type == class_1294.field_5924 && periodic(50, amp, duration)) {
                method_6025(1.0f);
            } else if (type == class_1294.field_5899 && periodic(25, amp, duration) && health > 1.0f) {
                method_5643(method_48923().method_48831(), 1.0f);
            } else if (type == class_1294.field_5920 && periodic(40, amp, duration)) {
                method_5643(method_48923().method_48831(), 1.0f);
            }
            if (!effect.tickStandin()) {
                effects.remove(type);
                effectEndedStandin(effect);
            }
        }
    }

    private static boolean periodic(int base, int amplifier, int duration) {
        int interval = base >> amplifier;
        return interval <= 0 || duration % interval == 0;
    }

    public boolean method_6049(class_1293 effect) {
        return true;
    }

    public boolean method_6016(class_6880<class_1291> effect) {
        return method_6111(effect) != null;
    }

    public class_1293 method_6111(class_6880<class_1291> effect) {
        class_1293 removed = effects.remove(effect);
        if (removed != null) {
            effectEndedStandin(removed);
        }
        return removed;
    }

    public boolean method_6012() {
        boolean any = !effects.isEmpty();
        for (class_1293 effect : new ArrayList<>(effects.values())) {
            method_6111(effect.method_5579());
        }
        return any;
    }

    // ---- equipment and hands ----

    public class_1799 method_6118(class_1304 slot) {
        class_1799 stack = equipment.get(slot);
        return stack == null ? class_1799.field_8037 : stack;
    }

    public void method_5673(class_1304 slot, class_1799 stack) {
        equipment.put(slot, stack == null ? class_1799.field_8037 : stack);
    }

    public class_1799 method_6047() {
        return method_6118(class_1304.field_6173);
    }

    public class_1799 method_6079() {
        return method_6118(class_1304.field_6171);
    }

    public class_1799 method_5998(class_1268 hand) {
        return method_6118(method_56079(hand));
    }

    public void method_6122(class_1268 hand, class_1799 stack) {
        method_5673(method_56079(hand), stack);
    }

    public static class_1304 method_56079(class_1268 hand) {
        return hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171;
    }

    public Iterable<class_1799> method_5661() {
        List<class_1799> armor = new ArrayList<>();
        armor.add(method_6118(class_1304.field_6166));
        armor.add(method_6118(class_1304.field_6172));
        armor.add(method_6118(class_1304.field_6174));
        armor.add(method_6118(class_1304.field_6169));
        return armor;
    }

    public Iterable<class_1799> method_5877() {
        return List.of(method_6047(), method_6079());
    }

    public boolean method_24518(class_1792 item) {
        return method_6047().method_31574(item) || method_6079().method_31574(item);
    }

    public void method_20235(class_1792 item, class_1304 slot) {
    }

    public void method_6104(class_1268 hand) {
        method_23667(hand, false);
    }

    public void method_23667(class_1268 hand, boolean fromServerPlayer) {
        this.field_6252 = true;
        this.field_6279 = 0;
        this.field_6266 = hand;
    }

    public float method_6055(float tickDelta) {
        // The swing lasts a fixed six ticks here. The game lengthens or shortens it with mining
        // fatigue and haste, and interpolates from the previous tick's progress.
        return field_6252 ? Math.min(1.0f, (field_6279 + tickDelta) / 6.0f) : 0.0f;
    }

    // ---- using items ----

    public void method_6019(class_1268 hand) {
        class_1799 stack = method_5998(hand);
        if (stack.method_7960() || method_6115()) {
            return;
        }
        this.activeHand = hand;
        this.activeItem = stack;
        this.itemUseTimeLeft = stack.method_7935(this);
    }

    public boolean method_6115() {
        return activeItem != null && !activeItem.method_7960();
    }

    public class_1799 method_6030() {
        return activeItem == null ? class_1799.field_8037 : activeItem;
    }

    public class_1268 method_6058() {
        return activeHand == null ? class_1268.field_5808 : activeHand;
    }

    public int method_6014() {
        return itemUseTimeLeft;
    }

    public int method_6048() {
        return method_6115() ? activeItem.method_7935(this) - itemUseTimeLeft : 0;
    }

    /** Releases the item in use: the item's stop-using runs with the remaining ticks. */
    public void method_6075() {
        if (method_6115()) {
            class_1799 stack = activeItem;
            int left = itemUseTimeLeft;
            method_6021();
            stack.method_7949(method_37908(), this, left);
        }
    }

    public void method_6021() {
        this.activeItem = null;
        this.activeHand = null;
        this.itemUseTimeLeft = 0;
    }

    public boolean method_6039() {
        return method_6115() && activeItem.method_7976() == class_1839.field_8949;
    }

    // ---- movement state ----

    @Override
    public float method_5791() {
        return field_6241;
    }

    @Override
    public void method_5847(float headYaw) {
        this.field_6241 = headYaw;
    }

    @Override
    public float method_43078() {
        return field_6283;
    }

    @Override
    public void method_5636(float bodyYaw) {
        this.field_6283 = bodyYaw;
    }

    @Override
    public boolean isJumping() {
        return field_6282;
    }

    public void method_6100(boolean jumping) {
        this.field_6282 = jumping;
    }

    protected float method_6106() {
        // The game adds 0.1 per jump boost level to this; here jump boost has no effect.
        return (float) method_26825(class_5134.field_23728) * method_23313();
    }

    public void method_6043() {
        class_243 v = method_18798();
        method_18800(v.field_1352, method_6106(), v.field_1350);
        this.field_6007 = true;
    }

    public void method_6091(class_243 movementInput) {
        // Input is ignored and the entity only moves by its current velocity; the game's travel
        // also turns input into velocity and applies gravity and friction.
        method_5784(class_1313.field_6308, method_18798());
    }

    protected void method_49481(class_1657 controllingPlayer, class_243 movementInput) {
    }

    protected class_243 method_49482(class_1657 controllingPlayer, class_243 movementInput) {
        return movementInput;
    }

    protected float method_49485(class_1657 controllingPlayer) {
        return method_6029();
    }

    public float method_6029() {
        return (float) method_26825(class_5134.field_23719);
    }

    public void method_6125(float speed) {
        method_5996(class_5134.field_23719).method_6192(speed);
    }

    public boolean method_6101() {
        // Always false here; the game checks the block the entity is in, such as ladders and
        // vines.
        return false;
    }

    public boolean method_6128() {
        return fallFlying;
    }

    public void setFallFlyingStandin(boolean fallFlying) {
        this.fallFlying = fallFlying;
    }

    public boolean method_6123() {
        return riptideTicks > 0;
    }

    protected void method_40128(int ticks) {
        this.riptideTicks = ticks;
    }

    public int method_6022() {
        return stuckArrows;
    }

    public void method_6097(int count) {
        this.stuckArrows = count;
    }

    public int method_21753() {
        return stingers;
    }

    public void method_21755(int count) {
        this.stingers = count;
    }

    /**
     * Only the shared world is checked here; the game also limits the distance and casts a ray for
     * blocks between the two entities' eyes.
     */
    public boolean method_6057(class_1297 entity) {
        return entity != null && entity.method_37908() == method_37908();
    }

    public class_4095<?> method_18868() {
        if (brain == null) {
            brain = new class_4095<>();
        }
        return brain;
    }

    /** Knockback away from (x, z), reduced by knockback resistance. */
    public void method_6005(double strength, double x, double z) {
        strength *= 1.0 - method_26825(class_5134.field_23718);
        if (strength <= 0.0) {
            return;
        }
        double len = Math.sqrt(x * x + z * z);
        // A near-zero direction cancels the knockback here; the game picks a small random
        // direction instead and still knocks the entity back.
        if (len < 1.0E-5) {
            return;
        }
        class_243 v = method_18798();
        double nx = x / len * strength;
        double nz = z / len * strength;
        method_18800(v.field_1352 / 2.0 - nx, method_24828() ? Math.min(0.4, v.field_1351 / 2.0 + strength) : v.field_1351, v.field_1350 / 2.0 - nz);
        this.field_6007 = true;
    }

    // ---- attacker ----

    public class_1309 method_6065() {
        return attacker;
    }

    public void method_6015(class_1309 attacker) {
        this.attacker = attacker;
        this.lastAttackedTime = this.field_6012;
    }

    public int method_6117() {
        return lastAttackedTime;
    }

    public class_1309 method_6052() {
        return attacking;
    }

    public void method_29505(class_1309 attacking) {
        this.attacking = attacking;
    }

    public int method_6083() {
        return lastAttackTime;
    }

    public void method_6114(class_1297 target) {
        if (target instanceof class_1309 living) {
            this.attacking = living;
        }
        this.lastAttackTime = this.field_6012;
    }

    public boolean method_18395(class_1309 target) {
        return !(target instanceof class_1657 player && player.method_7337()) && target.method_5805();
    }

    public boolean method_6121(class_1297 target) {
        method_6114(target);
        return false;
    }

    public class_1282 method_6081() {
        if (recentDamageSource != null && this.field_6012 - recentDamageTime > 40) {
            recentDamageSource = null;
        }
        return recentDamageSource;
    }

    // ---- damage and death ----

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        return applyDamageStandin(source, amount);
    }

    /**
     * The single place where damage to a living entity lands, run as the game runs it for the mod:
     * Fabric ALLOW_DAMAGE, then (within the 10-tick invulnerability window only the excess over the
     * last hit) absorption and health are lowered; at zero health ALLOW_DEATH and, if allowed, death
     * (method_6078: the killer's AFTER_KILLED_OTHER_ENTITY, drops, AFTER_DEATH); AFTER_DAMAGE unless killed.
     */
    protected boolean applyDamageStandin(class_1282 source, float amount) {
        if (method_37908() != null && method_37908().field_9236) {
            return false;
        }
        if (method_5679(source) || method_29504() || method_31481()) {
            return false;
        }
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) {
            return false;
        }
        float dealt = amount;
        if (this.field_6008 > 10 && !source.method_48789(class_8103.field_42242)) {
            if (amount <= this.field_6253) {
                return false;
            }
            dealt = amount - this.field_6253;
            this.field_6253 = amount;
        } else {
            this.field_6253 = amount;
            this.field_6008 = 20;
            this.field_6235 = 10;
            this.field_6254 = 10;
        }
        this.recentDamageSource = source;
        this.recentDamageTime = this.field_6012;
        // The game also knocks the entity back away from an attacker with a position; no knockback
        // happens here.
        if (source.method_5529() instanceof class_1309 living) {
            method_6015(living);
        }
        // Resistance is the only reduction here. Armor, armor toughness and protection
        // enchantments, which the game also applies, are skipped. There is no shield blocking, so
        // AFTER_DAMAGE is always told the hit was not blocked.
        class_1293 resistance = effects.get(class_1294.field_5907);
        if (resistance != null && !source.method_48789(class_8103.field_42241)) {
            dealt = Math.max(0.0f, dealt * (1.0f - 0.2f * (resistance.method_5578() + 1)));
        }
        float afterAbsorption = Math.max(dealt - absorption, 0.0f);
        method_6073(absorption - (dealt - afterAbsorption));
        if (afterAbsorption > 0.0f) {
            method_6033(health - afterAbsorption);
        }
        if (method_29504()) {
            if (ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, amount)) {
                method_6078(source);
            } else if (health <= 0.0f) {
                this.health = 1.0f;
            }
        }
        if (!method_29504()) {
            ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(this, source, amount, dealt, false);
        }
        return true;
    }

    /** Death: the killer is told, loot and equipment drop, then Fabric's AFTER_DEATH. */
    public void method_6078(class_1282 source) {
        if (method_31481() || field_6272) {
            return;
        }
        this.field_6272 = true;
        this.health = 0.0f;
        class_1297 killer = source.method_5529();
        if (method_37908() instanceof class_3218 serverWorld) {
            if (killer != null) {
                ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.invoker().afterKilledOtherEntity(serverWorld, killer, this);
            }
            method_6099(serverWorld, source, killer instanceof class_1657);
            method_16077(source, killer instanceof class_1657);
        }
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
    }

    public boolean isDeadStandin() {
        return field_6272;
    }

    /**
     * Both drop hooks are empty here, so a death drops nothing unless a subclass overrides them;
     * in the game a death rolls the loot table and drops equipment and experience.
     */
    protected void method_6099(class_3218 world, class_1282 source, boolean causedByPlayer) {
    }

    protected void method_16077(class_1282 source, boolean causedByPlayer) {
    }

    /** Below the world: void damage. */
    @Override
    protected void method_5825() {
        method_5643(method_48923().method_48829(), 4.0f);
    }

    @Override
    public void method_5768() {
        method_5643(method_48923().method_48829(), Float.MAX_VALUE);
    }

    // ---- ticking ----

    @Override
    public void method_5773() {
        super.method_5773();
        // A mount steered by a player (the game's controlled travel): the rider's input steers it, it travels,
        // and the rider is carried along.
        if (!method_37908().field_9236 && method_5805() && method_5642() instanceof class_1657 rider) {
            class_243 input = method_49482(rider, new class_243(field_6212, field_6227, field_6250));
            method_49481(rider, input);
            method_6091(input);
            method_5724(rider);
        }
        this.field_6220 = field_6283;
        this.field_6259 = field_6241;
        if (field_6008 > 0) {
            field_6008--;
        }
        if (field_6235 > 0) {
            field_6235--;
        }
        if (riptideTicks > 0) {
            riptideTicks--;
        }
        if (field_6252 && ++field_6279 >= 6) {
            field_6252 = false;
            field_6279 = 0;
        }
        if (method_6115()) {
            activeItem.method_7909().method_7852(method_37908(), this, activeItem, itemUseTimeLeft);
            if (method_6115() && --itemUseTimeLeft <= 0) {
                class_1799 stack = activeItem;
                class_1268 hand = method_6058();
                method_6021();
                class_1799 result = stack.method_7910(method_37908(), this);
                if (result != stack && result != null) {
                    method_6122(hand, result);
                }
            }
        }
        tickEffectsStandin();
        if (method_29504() && !(this instanceof class_1657) && ++field_6213 >= 20) {
            method_5650(class_5529.field_26998);
        }
    }

    // ---- NBT ----

    @Override
    public void method_5652(class_2487 nbt) {
        // Unlike the game's write, this leaves out attributes with their base values and
        // modifiers, as well as hurt time and death time, so they start fresh after a reload.
        nbt.method_10548("Health", health);
        nbt.method_10548("AbsorptionAmount", absorption);
        class_2487 gear = new class_2487();
        for (class_1304 slot : class_1304.values()) {
            class_1799 stack = equipment.get(slot);
            if (stack != null && !stack.method_7960() && method_37908() != null) {
                gear.method_10566(slot.method_5923(), stack.method_57358(method_56673()));
            }
        }
        nbt.method_10566("Equipment", gear);
        class_2499 list = new class_2499();
        for (class_1293 effect : effects.values()) {
            class_2487 e = new class_2487();
            e.method_10582("id", effect.method_5579().method_55840());
            e.method_10569("amplifier", effect.method_5578());
            e.method_10569("duration", effect.method_5584());
            e.method_10556("ambient", effect.method_5591());
            e.method_10556("show_particles", effect.method_5581());
            e.method_10556("show_icon", effect.method_5592());
            list.add(e);
        }
        nbt.method_10566("active_effects", list);
    }

    @Override
    public void method_5749(class_2487 nbt) {
        if (nbt.method_10545("Health")) {
            this.health = nbt.method_10583("Health");
        }
        this.absorption = nbt.method_10583("AbsorptionAmount");
        if (nbt.method_10545("Equipment") && method_37908() != null) {
            class_2487 gear = nbt.method_10562("Equipment");
            for (class_1304 slot : class_1304.values()) {
                if (gear.method_10545(slot.method_5923())) {
                    equipment.put(slot, class_1799.method_57359(method_56673(), gear.method_10562(slot.method_5923())));
                }
            }
        }
        if (nbt.method_10545("active_effects")) {
            class_2499 list = nbt.method_10554("active_effects", 10);
            for (int i = 0; i < list.size(); i++) {
                class_2487 e = list.method_10602(i);
                class_2960 id = class_2960.method_12829(e.method_10558("id"));
                class_6880<class_1291> type = id == null ? null : class_7923.field_41174.method_55841(id).orElse(null);
                if (type != null) {
                    effects.put(type, new class_1293(type, e.method_10550("duration"), e.method_10550("amplifier"),
                            e.method_10577("ambient"), e.method_10577("show_particles"), e.method_10577("show_icon")));
                }
            }
        }
    }
}
