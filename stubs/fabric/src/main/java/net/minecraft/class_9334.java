// Stand-in for Minecraft's DataComponentTypes (class_9334), not the real game: only the components this mod uses.
package net.minecraft;

public final class class_9334 {
    /** food */
    public static final class_9331<class_4174> field_50075 = new class_9331<>("food");
    /** block entity data */
    public static final class_9331<class_9279> field_49611 = new class_9331<>("block_entity_data");

    private class_9334() {
    }
}
