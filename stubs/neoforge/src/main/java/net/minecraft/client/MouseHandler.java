// Stand-in for Minecraft's MouseHandler, not the real game: which mouse buttons are held (set by the host).
package net.minecraft.client;

public class MouseHandler {
    private boolean leftPressed;
    private boolean rightPressed;

    public boolean isLeftPressed() {
        return leftPressed;
    }

    public boolean isRightPressed() {
        return rightPressed;
    }

    /** Host side: button 0 is left, 1 is right. */
    public void setButton(int button, boolean down) {
        if (button == 0) leftPressed = down;
        else if (button == 1) rightPressed = down;
    }
}
