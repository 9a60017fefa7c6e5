// Stand-in for Minecraft's BlockEntityUpdateS2CPacket (class_2622), not the real game: a block entity's data for clients.
package net.minecraft;

public record class_2622(class_2338 pos, class_2487 nbt) implements class_2596<class_2602> {
    /** create(blockEntity): carries its initial chunk data */
    public static class_2622 method_38585(class_2586 be) {
        return new class_2622(be.field_11867, be.method_16887(null));
    }
}
