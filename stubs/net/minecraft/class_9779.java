// Stand-in for Minecraft's RenderTickCounter (class_9779): the fraction of a tick passed at this frame.
package net.minecraft;

@FunctionalInterface
public interface class_9779 {
    float method_60637(boolean ignoreFreeze);
}
