// Stand-in for Minecraft's StructureContext (class_6625): what a structure piece is saved with.
package net.minecraft;

public record class_6625(class_3485 structureTemplateManager) {
}
