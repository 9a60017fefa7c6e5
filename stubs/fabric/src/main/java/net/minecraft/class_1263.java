// Stand-in for Minecraft's Inventory (class_1263), not the real game: slots of item stacks.
package net.minecraft;

public interface class_1263 {
    /** size */
    int method_5439();

    /** isEmpty */
    boolean method_5442();

    /** getStack */
    class_1799 method_5438(int slot);

    /** removeStack(slot, amount) */
    class_1799 method_5434(int slot, int amount);

    /** removeStack(slot) */
    class_1799 method_5441(int slot);

    /** setStack */
    void method_5447(int slot, class_1799 stack);

    /** markDirty */
    void method_5431();

    /** canPlayerUse */
    boolean method_5443(class_1657 player);

    /** onOpen */
    default void method_5435(class_1657 player) {
    }

    /** onClose */
    default void method_5432(class_1657 player) {
    }

    /** isValid */
    default boolean method_5437(int slot, class_1799 stack) {
        return true;
    }

    /** clear */
    void method_5448();
}
