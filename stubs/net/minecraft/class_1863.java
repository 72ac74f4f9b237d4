// Stand-in for Minecraft's RecipeManager (class_1863): the server's recipes by identifier (none unless added).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class class_1863 {
    private final Map<class_2960, class_8786<?>> recipes = new LinkedHashMap<>();

    /** Adds (or replaces) a recipe. */
    public void add(class_8786<?> recipe) {
        recipes.put(recipe.comp_1932(), recipe);
    }

    public Collection<class_8786<?>> method_8126() {
        return new ArrayList<>(recipes.values());
    }

    public Optional<class_8786<?>> method_8130(class_2960 id) {
        return Optional.ofNullable(recipes.get(id));
    }
}
