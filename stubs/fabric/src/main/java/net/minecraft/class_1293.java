// Stand-in for Minecraft's StatusEffectInstance (class_1293), not the real game: effect, duration, amplifier, flags.
package net.minecraft;

/**
 * Duration never changes here, unlike Minecraft's StatusEffectInstance, whose update counts it
 * down each tick.
 */
public class class_1293 {
    private final class_1291 type;
    private final int duration;
    private final int amplifier;
    private final boolean ambient, visible, showIcon;

    public class_1293(class_1291 type, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public class_1291 type() {
        return type;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    @Override
    public String toString() {
        return type + " x" + (amplifier + 1) + " for " + duration + " ticks";
    }
}
