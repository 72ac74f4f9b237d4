// Stand-in for net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry: only what the mod calls.
package net.fabricmc.fabric.api.client.rendering.v1;

public class BuiltinItemRendererRegistry {
}
