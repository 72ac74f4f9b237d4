// Stand-in for Minecraft's StructureTemplateManager (class_3485): structure templates by id, kept in memory.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class class_3485 {
    private final Map<class_2960, class_3499> templates = new HashMap<>();

    public Optional<class_3499> method_15094(class_2960 id) {
        return Optional.ofNullable(templates.get(id));
    }

    // The template under id, created blank when there is none yet.
    public class_3499 method_15091(class_2960 id) {
        return templates.computeIfAbsent(id, k -> new class_3499());
    }

    public void method_15095(class_2960 id) {
        templates.remove(id);
    }
}
