// Stand-in for net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry: only what the mod calls.
package net.fabricmc.fabric.api.client.rendering.v1;

public class EntityRendererRegistry {
}
