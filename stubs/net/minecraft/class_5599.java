// Stand-in for Minecraft's EntityModelLoader (class_5599): bakes entity model layers from their registered definitions
// (Fabric's EntityModelLayerRegistry). A vanilla layer without a definition here gives a part whose children appear on demand.
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;

public class class_5599 {
    public class_630 method_32072(class_5601 layer) {
        EntityModelLayerRegistry.TexturedModelDataProvider provider = EntityModelLayerRegistry.get(layer);
        if (provider != null) {
            return provider.createModelData().method_32109();
        }
        if (!"minecraft".equals(layer.method_32076().method_12836())) {
            throw new IllegalArgumentException("No model for layer " + layer);
        }
        return class_630.lenientRoot();
    }
}
