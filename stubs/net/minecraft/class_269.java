// Stand-in for Minecraft's class_269 (intermediary name): only what the mod calls.
package net.minecraft;

public class class_269 {
}
