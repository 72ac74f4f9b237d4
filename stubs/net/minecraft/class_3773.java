// Stand-in for Minecraft's StructurePieceType (class_3773): rebuilds a structure piece from its saved NBT.
package net.minecraft;

@FunctionalInterface
public interface class_3773 {
    class_3443 load(class_6625 context, class_2487 nbt);

    // A piece type whose pieces are rebuilt from the NBT alone.
    @FunctionalInterface
    interface class_6615 extends class_3773 {
        class_3443 load(class_2487 nbt);

        @Override
        default class_3443 load(class_6625 context, class_2487 nbt) {
            return load(nbt);
        }
    }
}
