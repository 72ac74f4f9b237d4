/*
 * Captures part of the world so it can be put back later. Block entities are written to NBT, keyed
 * by position, and then removed. Item frames inside a box are recorded as SavedItemFrame values
 * and then discarded. Each save method fills or returns the data that its matching restore method
 * reads, so the caller must keep that map and list between the two calls. Restore either loads the
 * NBT into a block entity already at the position or builds a new one from the block state found
 * there.
 */
package net.dallavio.weapontu.util;

import net.minecraft.class_1263;
import net.minecraft.class_1297;
import net.minecraft.class_1533;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_3218;
import net.minecraft.class_5915;

/**
 * Utility for capturing and restoring transient world state during domain expansions.
 * Block entities are saved to NBT and item frames are recorded before the area is cleared,
 * so they can be restored when the domain ends.
 */
public class DomainSnapshotHelper {

    /**
     * Saves a single block entity's NBT to the map and then clears it from the world.
     */
    public static void saveAndClearBlockEntity(class_3218 world, class_2338 pos, java.util.Map<class_2338, class_2487> savedBeMap) {
        class_2586 be = world.method_8321(pos);
        // Positions without a block entity add nothing to the map; restoreBlockEntity returns
        // early when given a null NBT.
        if (be != null) {
            try {
                // The NBT is taken before the inventory is emptied, so the saved copy still holds
                // the contents.
                class_2487 nbt = be.method_38242(world.method_30349());
                savedBeMap.put(pos, nbt);
                if (be instanceof class_1263 inv) {
                    inv.method_5448(); // empty the inventory so its contents are not dropped
                }
            } catch (Exception ignored) {}
            
            // Remove from world
            try {
                // This runs in its own try block, so removal is still attempted when the save step
                // threw.
                world.method_8544(pos); // removeBlockEntity
            } catch (Exception ignored) {}
        }
    }

    /**
     * Restores a block entity at the given position from saved NBT.
     */
    public static void restoreBlockEntity(class_3218 world, class_2338 pos, class_2487 nbt) {
        if (nbt == null) return;
        // Any exception is swallowed, so a failed restore leaves the position without the saved
        // data and gives no signal to the caller.
        try {
            class_2586 existing = world.method_8321(pos);
            // A block entity already at the position is loaded from the NBT in place instead of
            // being replaced.
            if (existing != null) {
                existing.method_58690(nbt, world.method_30349());
                existing.method_5431();
            } else {
                // Otherwise a new one is built from the NBT and the block state now at pos; a null
                // result is skipped, so nothing is added.
                class_2586 be = class_2586.method_11005(pos, world.method_8320(pos), nbt, world.method_30349());
                if (be != null) {
                    world.method_8438(be);
                    be.method_5431();
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * An immutable record of one frame: its kind, anchor block, facing, held stack, rotation and
     * invisibility, which is all restoreItemFrames needs to rebuild it.
     */
    public static class SavedItemFrame {
        public final boolean isGlow;
        public final class_2338 attachedPos;
        public final class_2350 facing;
        public final class_1799 heldItem;
        public final int rotation;
        public final boolean invisible;
        
        public SavedItemFrame(boolean isGlow, class_2338 attachedPos, class_2350 facing, class_1799 heldItem, int rotation, boolean invisible) {
            this.isGlow = isGlow;
            this.attachedPos = attachedPos;
            this.facing = facing;
            this.heldItem = heldItem;
            this.rotation = rotation;
            this.invisible = invisible;
        }
    }

    /**
     * Scans the given bounding box for ItemFrames, saves them, and removes them from the world.
     */
    public static java.util.List<SavedItemFrame> saveAndClearItemFrames(class_3218 world, class_238 box) {
        java.util.List<SavedItemFrame> saved = new java.util.ArrayList<>();
        java.util.List<class_1533> frames = world.method_8390(class_1533.class, box, f -> f.method_5805());
        
        for (class_1533 frame : frames) {
            // Glow frames are checked with instanceof, and the flag picks which class restore
            // constructs.
            boolean isGlow = frame instanceof class_5915;
            class_2338 attachedPos = frame.method_59940();
            class_2350 facing = frame.method_5735();
            // The stack is copied here, so clearing the frame below does not empty the saved
            // stack.
            class_1799 heldItem = frame.method_6940().method_7972();
            int rotation = frame.method_6934();
            boolean invisible = frame.method_5767();
            
            saved.add(new SavedItemFrame(isGlow, attachedPos, facing, heldItem, rotation, invisible));
            
            // Remove item from frame and remove the frame entity itself
            frame.method_6935(class_1799.field_8037); // setHeldItemStack
            frame.method_31472();            // discard
        }
        return saved;
    }

    /**
     * Restores saved item frames back into the world.
     */
    public static void restoreItemFrames(class_3218 world, java.util.List<SavedItemFrame> savedList) {
        if (savedList == null || savedList.isEmpty()) return;
        
        for (SavedItemFrame s : savedList) {
            // Each frame is restored in its own try, so one failure does not stop the rest of the
            // list.
            try {
                class_1533 frame;
                if (s.isGlow) {
                    frame = new class_5915(world, s.attachedPos, s.facing);
                } else {
                    frame = new class_1533(world, s.attachedPos, s.facing);
                }
                
                // Null or empty stacks are not set, which leaves the new frame with its default
                // contents.
                if (s.heldItem != null && !s.heldItem.method_7960()) {
                    frame.method_6933(s.heldItem, false); // setHeldItemStack(stack, update=false)
                }
                frame.method_6939(s.rotation);  // setRotation
                frame.method_5648(s.invisible); // setInvisible
                
                world.method_8649((class_1297) frame);
            } catch (Exception ignored) {}
        }
    }
}
