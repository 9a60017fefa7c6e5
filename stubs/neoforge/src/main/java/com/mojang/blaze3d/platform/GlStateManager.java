// Stand-in for Mojang's GlStateManager (blaze3d), not the real game: no GL here, calls do nothing.
package com.mojang.blaze3d.platform;

public final class GlStateManager {
    private GlStateManager() {
    }

    public static void _bindTexture(int texture) {
    }

    public static void _texParameter(int target, int name, int value) {
    }
}
