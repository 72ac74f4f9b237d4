// Stand-in for net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap: only what the mod calls.
package net.fabricmc.fabric.api.blockrenderlayer.v1;

public class BlockRenderLayerMap {
}
