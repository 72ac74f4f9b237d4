// Stand-in for Minecraft's AttributeContainer (class_5131): the attribute instances of one living entity.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_5131 {
    private final class_5132 defaults;
    private final Map<class_6880<class_1320>, class_1324> instances = new LinkedHashMap<>();

    public class_5131(class_5132 defaults) {
        this.defaults = defaults;
    }

    /** The instance of an attribute; created on first use from the type's defaults (or the attribute's own default). */
    public class_1324 method_45329(class_6880<class_1320> attribute) {
        return instances.computeIfAbsent(attribute, a -> {
            class_1324 instance = new class_1324(a, null);
            if (defaults != null && defaults.method_27310(a)) {
                instance.method_6192(defaults.method_26864(a));
            }
            return instance;
        });
    }

    public boolean method_45331(class_6880<class_1320> attribute) {
        return true;
    }

    public double method_26852(class_6880<class_1320> attribute) {
        return method_45329(attribute).method_6194();
    }

    public double method_26864(class_6880<class_1320> attribute) {
        return method_45329(attribute).method_6201();
    }

    public Collection<class_1324> method_26851() {
        return instances.values();
    }
}
