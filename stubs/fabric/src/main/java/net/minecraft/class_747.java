// Stand-in for Minecraft's SimpleNamedScreenHandlerFactory (class_747), not the real game.
package net.minecraft;

/**
 * Passes menu creation to the wrapped factory and returns the given title as the display name.
 */
public class class_747 implements class_3908 {
    private final class_1270 base;
    private final class_2561 name;

    public class_747(class_1270 base, class_2561 name) {
        this.base = base;
        this.name = name;
    }

    public class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player) {
        return base.createMenu(syncId, playerInventory, player);
    }

    public class_2561 getDisplayName() {
        return name;
    }
}
