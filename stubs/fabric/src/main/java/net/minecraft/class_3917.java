// Stand-in for Minecraft's ScreenHandlerType (class_3917), not the real game: only the container type this mod opens.
package net.minecraft;

public final class class_3917<T extends class_1703> {
    /** generic 9x4 */
    public static final class_3917<class_1707> field_18666 = new class_3917<>("generic_9x4");

    private final String name;

    private class_3917(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
