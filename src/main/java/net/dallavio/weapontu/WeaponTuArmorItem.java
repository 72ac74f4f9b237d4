/*
 * Armor item that adds translated tooltip lines, gives some Kind variants default enchantments
 * once per stack, and records crafted pieces in WeaponTuSavedData. applyDefaultEnchantments runs
 * on the server from both the inventory tick and the craft hook. It guards itself with a
 * custom-data flag, so whichever hook runs first does the work and later calls return at once.
 * Only BANDIT_LEGGINGS, SKELETON_LEGGINGS and CACTUS_CHESTPLATE receive enchantments; the other
 * kinds only get the flag.
 */
package net.dallavio.weapontu;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1738;
import net.minecraft.class_1741;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_5250;
import net.minecraft.class_6880;
import net.minecraft.class_7225;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9279;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

public class WeaponTuArmorItem extends class_1738 {
    /**
     * Selects per-piece behaviour; within this class it only decides which default enchantments
     * applyDefaultEnchantments grants.
     */
    public enum Kind {
        WRATH,
        AMETHYST,
        AXOLOTL_BOOTS,
        AXOLOT_HELM,
        EXPLOSION_CHESTPLATE,
        BANDIT_LEGGINGS,
        COWBOY_BOOTS,
        SKELETON_LEGGINGS,
        CACTUS_CHESTPLATE,
        ELDER_EYE_OF_POSSESSION
    }

    public final Kind kind;

    public WeaponTuArmorItem(class_6880<class_1741> material, class_1738.class_8051 type, Kind kind, class_1792.class_1793 settings) {
        super(material, type, settings);
        this.kind = kind;
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        // Looks up baseKey followed by 1, 2, 3 and so on, adding each translated line until a key
        // translates to itself, which means it has no translation. For example, with .desc1 and
        // .desc2 defined, two lines are added and .desc3 stops the loop.
        String baseKey = this.method_7876() + ".desc";
        int i = 1;
        while (true) {
            String key = baseKey + i;
            class_2561 translated = class_2561.method_43471(key);
            if (translated.getString().equals(key)) {
                if (i == 1) {
                    // Only when no numbered key exists does it fall back to the plain .desc key,
                    // which gets class_124.field_1080 formatting; numbered lines are added as
                    // translated.
                    class_5250 single = class_2561.method_43471(baseKey);
                    if (!single.getString().equals(baseKey)) {
                        tooltip.add(single.method_27692(class_124.field_1080));
                    }
                }
                super.method_7851(stack, context, tooltip, type);
                return;
            }
            tooltip.add(translated);
            i++;
        }
    }

    // Default enchants, applied once per stack while in an inventory or on craft.
    public void applyDefaultEnchantments(class_1799 stack, class_7225.class_7874 registries) {
        // Only applied the first time for this stack.
        class_9279 cd = stack.method_57825(class_9334.field_49628,
            class_9279.field_49302);
        // Returns before reading any enchantments once the flag is set, so the per-tick call costs
        // only this lookup.
        if (cd.method_57450("weapontu_enchant_applied")) return;

        class_7225.class_7226<class_1887> lookup = registries.method_46762(class_7924.field_41265);
        class_9304 current = stack.method_57824(class_9334.field_49633);
        // The builder starts from the stack's current enchantments, so existing ones are kept and
        // only the listed ones are raised.
        class_9304.class_9305 builder = new class_9304.class_9305(
            current != null ? current : class_9304.field_49385);
        boolean changed = false;

        if (kind == Kind.BANDIT_LEGGINGS) {
            class_6880.class_6883<class_1887> prot = lookup.method_46747(class_1893.field_9111);
            class_6880.class_6883<class_1887> unb = lookup.method_46747(class_1893.field_9119);
            // Levels are only raised, never lowered. A stack already at 2 or more keeps its own
            // level (4 stays 4), while a level of 1 or none becomes 2.
            if (current == null || current.method_57536(prot) < 2) {
                builder.method_57547(prot, 2);
                changed = true;
            }
            if (current == null || current.method_57536(unb) < 3) {
                builder.method_57547(unb, 3);
                changed = true;
            }
        } else if (kind == Kind.SKELETON_LEGGINGS) {
            class_6880.class_6883<class_1887> projProt = lookup.method_46747(class_1893.field_9096);
            if (current == null || current.method_57536(projProt) < 2) {
                builder.method_57547(projProt, 2);
                changed = true;
            }
        } else if (kind == Kind.CACTUS_CHESTPLATE) {
            class_6880.class_6883<class_1887> prot = lookup.method_46747(class_1893.field_9111);
            class_6880.class_6883<class_1887> thorns = lookup.method_46747(class_1893.field_9097);
            class_6880.class_6883<class_1887> unb = lookup.method_46747(class_1893.field_9119);
            if (current == null || current.method_57536(prot) < 2) {
                builder.method_57547(prot, 2);
                changed = true;
            }
            if (current == null || current.method_57536(thorns) < 2) {
                builder.method_57547(thorns, 2);
                changed = true;
            }
            // For example, unb at 3 from an earlier source is raised to 10 here.
            if (current == null || current.method_57536(unb) < 10) {
                builder.method_57547(unb, 10);
                changed = true;
            }
        }

        // The enchantment component is rewritten only when some level was raised.
        if (changed) stack.method_57379(class_9334.field_49633, builder.method_57549());

        // Mark as applied so it doesn't re-trigger.
        class_2487 nbt = cd.method_57461();
        // The flag is written even when nothing changed, so kinds without defaults, and stacks
        // that already met the levels, are never checked again.
        nbt.method_10556("weapontu_enchant_applied", true);
        stack.method_57379(class_9334.field_49628,
            class_9279.method_57456(nbt));
    }

    @Override
    public void method_7888(class_1799 stack, class_1937 world, class_1297 entity, int slot, boolean selected) {
        // Skipped on the client, so the flag and the enchantments are only ever written by the
        // server.
        if (!world.method_8608()) {
            applyDefaultEnchantments(stack, world.method_30349());
        }
        super.method_7888(stack, world, entity, slot, selected);
    }

    @Override
    public void method_54465(class_1799 stack, class_1937 world, class_1657 player) {
        super.method_54465(stack, world, player);
        // After the parent handling, server-side crafts get the default enchantments, and this
        // item's registry id is recorded through addCraftedWeapon.
        if (!world.field_9236 && world.method_8503() != null) {
            applyDefaultEnchantments(stack, world.method_30349());
            WeaponTuSavedData state = WeaponTuSavedData.getServerState(world.method_8503());
            state.addCraftedWeapon(class_7923.field_41178.method_10221(this).toString());
        }
    }
}
