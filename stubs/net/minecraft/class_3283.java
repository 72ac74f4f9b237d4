// Stand-in for Minecraft's ResourcePackManager (class_3283): holds its pack providers.
package net.minecraft;

import java.util.Set;

public class class_3283 {
    private Set<class_3285> field_14227;

    public class_3283(class_3285... providers) {
        this.field_14227 = Set.of(providers);
    }
}
