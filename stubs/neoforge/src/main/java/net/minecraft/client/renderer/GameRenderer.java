// Stand-in for Minecraft's GameRenderer, not the real game: nothing is rendered.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.world.item.ItemStack;

public class GameRenderer {
    private final Camera mainCamera = new Camera();

    public Camera getMainCamera() {
        return mainCamera;
    }

    /** The totem-style item pop-up; nothing is drawn here. */
    public void displayItemActivation(ItemStack stack) {
    }
}
