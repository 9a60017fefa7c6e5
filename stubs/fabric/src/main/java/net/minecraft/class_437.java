// Stand-in for Minecraft's Screen (class_437), not the real game: a titled GUI screen with init, render, tick, mouse and key calls.
package net.minecraft;

public abstract class class_437 {
    /** ESC key code (GLFW) */
    private static final int KEY_ESCAPE = 256;

    protected final class_2561 field_22785;
    /** client */
    protected class_310 field_22787;
    /** width, height */
    public int field_22789;
    public int field_22790;
    /** textRenderer */
    protected class_327 field_22793;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** The screen's title. */
    public class_2561 title() {
        return field_22785;
    }

    /** Called by setScreen: remembers client and size, then init(). */
    public final void init(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_25426();
    }

    /** init */
    protected void method_25426() {
    }

    /** render */
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
    }

    /** tick */
    public void method_25393() {
    }

    /** removed: the screen was closed or replaced */
    public void method_25432() {
    }

    /** shouldPause */
    public boolean method_25421() {
        return true;
    }

    /** mouseClicked */
    public boolean method_25402(double mouseX, double mouseY, int button) {
        return false;
    }

    /** mouseReleased */
    public boolean method_25406(double mouseX, double mouseY, int button) {
        return false;
    }

    /** mouseDragged */
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return false;
    }

    /** mouseScrolled */
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    /** keyPressed: ESC closes the screen */
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == KEY_ESCAPE) {
            field_22787.method_1507(null);
            return true;
        }
        return false;
    }

    /** charTyped */
    public boolean method_25400(char chr, int modifiers) {
        return false;
    }
}
