// Stand-in for Minecraft's Particle (class_703), not the real game: position, velocity, age and alpha; it moves each tick until its age runs out.
package net.minecraft;

public abstract class class_703 {
    private double x;
    private double y;
    private double z;
    /** velocityX, velocityY, velocityZ */
    protected double field_3852;
    protected double field_3869;
    protected double field_3850;
    /** age, maxAge */
    protected int field_3866;
    protected int field_3847;
    /** gravityStrength */
    protected float field_3844;
    /** alpha */
    protected float field_3841 = 1.0F;
    /** random */
    protected final class_5819 field_3840 = new class_5819();
    private boolean dead;

    protected class_703(class_638 world, double x, double y, double z, double vx, double vy, double vz) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.field_3852 = vx;
        this.field_3869 = vy;
        this.field_3850 = vz;
    }

    /** tick: ages, falls by gravity and moves by its velocity; dies at maxAge */
    public void method_3070() {
        if (field_3866++ >= field_3847) {
            dead = true;
            return;
        }
        field_3869 -= 0.04 * field_3844;
        x += field_3852;
        y += field_3869;
        z += field_3850;
    }

    /** isAlive */
    public boolean method_3086() {
        return !dead;
    }

    /** getType: how it is drawn */
    public abstract class_3999 method_18122();

    /** Position, for the host. */
    public double x() {
        return x;
    }

    public double y() {
        return y;
    }

    public double z() {
        return z;
    }

    public float alpha() {
        return field_3841;
    }
}
