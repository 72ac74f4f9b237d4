// Stand-in for Minecraft's ScreenHandlerType (class_3917): which screen layout a handler uses (rows x columns).
package net.minecraft;

public final class class_3917<T extends class_1703> {
    /** GENERIC_9X3 */
    public static final class_3917<class_1703> field_17326 = new class_3917<>("generic_9x3", 3, 9);
    /** GENERIC_9X6 */
    public static final class_3917<class_1703> field_17327 = new class_3917<>("generic_9x6", 6, 9);
    /** GENERIC_3X3 */
    public static final class_3917<class_1703> field_17328 = new class_3917<>("generic_3x3", 3, 3);

    /**
     * This stub keeps only a name and a grid size, while the game's handler type holds a factory
     * that builds handlers.
     */
    private final String name;
    private final int rows;
    private final int columns;

    private class_3917(String name, int rows, int columns) {
        this.name = name;
        this.rows = rows;
        this.columns = columns;
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
