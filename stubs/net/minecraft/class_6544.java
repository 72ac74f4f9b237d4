// Stand-in for Minecraft's MultiNoiseUtil (class_6544): only its sampler type, which samples nothing here.
package net.minecraft;

public class class_6544 {
    public static class class_6552 {
    }
}
