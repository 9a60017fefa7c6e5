// Stand-in for Minecraft's AbstractTexture, not the real game: an id and no GL object.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
    private static int nextId = 1;
    private final int id = nextId++;

    public int getId() {
        return id;
    }
}
