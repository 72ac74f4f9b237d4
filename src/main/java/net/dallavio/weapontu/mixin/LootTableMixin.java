/*
 * Declares no members and no mixin annotation, so it changes nothing.
 */
package net.dallavio.weapontu.mixin;

public class LootTableMixin {
}
