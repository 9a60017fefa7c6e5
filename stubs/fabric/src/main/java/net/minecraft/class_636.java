// Stand-in for Minecraft's ClientPlayerInteractionManager (class_636), not the real game: the local game mode's HUD rule.
package net.minecraft;

public class class_636 {
    private final class_310 client;

    public class_636(class_310 client) {
        this.client = client;
    }

    /** hasStatusBars: target of the mod's hotbar mixin; survival-like modes show status bars. */
    public boolean method_2908() {
        return client.field_1724 != null && !client.field_1724.method_7337() && !client.field_1724.method_7325();
    }
}
