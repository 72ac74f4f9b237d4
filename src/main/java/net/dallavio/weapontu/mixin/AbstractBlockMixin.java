/*
 * Declares an empty class with no annotations, fields or methods.
 */
package net.dallavio.weapontu.mixin;

public class AbstractBlockMixin {}
