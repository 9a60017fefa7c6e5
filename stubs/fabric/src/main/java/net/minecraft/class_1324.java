// Stand-in for Minecraft's EntityAttributeInstance (class_1324), not the real game: an attribute's base value (no modifiers).
package net.minecraft;

public class class_1324 {
    private double base;

    public class_1324(double base) {
        this.base = base;
    }

    /** setBaseValue */
    public void method_6192(double v) {
        base = v;
    }

    public double getBaseValue() {
        return base;
    }

    public double getValue() {
        return base;
    }
}
