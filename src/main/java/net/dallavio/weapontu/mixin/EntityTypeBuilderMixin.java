/*
 * Declares an empty class with no annotation, members or behaviour.
 */
package net.dallavio.weapontu.mixin;

public class EntityTypeBuilderMixin {
}
