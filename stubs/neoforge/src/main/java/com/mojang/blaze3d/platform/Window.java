// Stand-in for Mojang's Window (blaze3d), not the real game: a size and a handle, no GLFW window.
package com.mojang.blaze3d.platform;

public final class Window {
    private final long handle = 1L;
    private final int width = 854;
    private final int height = 480;
    private int guiScale = 2;

    public long getWindow() {
        return handle;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getGuiScaledWidth() {
        return width / guiScale;
    }

    public int getGuiScaledHeight() {
        return height / guiScale;
    }
}
