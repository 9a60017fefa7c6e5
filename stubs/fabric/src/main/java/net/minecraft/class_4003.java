// Stand-in for Minecraft's SpriteBillboardParticle (class_4003), not the real game: a particle with a size and a sprite set (nothing is drawn).
package net.minecraft;

public abstract class class_4003 extends class_703 {
    /** scale */
    protected float field_17867 = 0.1F;
    private class_4002 sprites;

    protected class_4003(class_638 world, double x, double y, double z, double vx, double vy, double vz) {
        super(world, x, y, z, vx, vy, vz);
    }

    /** setSprite(SpriteProvider) */
    public void method_18140(class_4002 sprites) {
        this.sprites = sprites;
    }

    /** Size, for the host. */
    public float scale() {
        return field_17867;
    }
}
