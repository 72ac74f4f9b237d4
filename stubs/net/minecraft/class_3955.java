// Stand-in for Minecraft's CraftingRecipe (class_3955): a crafting-table recipe.
package net.minecraft;

public interface class_3955 extends class_1860 {
}
