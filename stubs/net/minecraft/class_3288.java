// Stand-in for Minecraft's ResourcePackProfile (class_3288): one available resource pack.
package net.minecraft;

public class class_3288 {
}
