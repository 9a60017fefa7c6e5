// Stand-in for Minecraft's PositionedSoundInstance (class_1109), not the real game: a UI sound to play (nothing is heard).
package net.minecraft;

public class class_1109 {
    private final class_3414 sound;
    private final float pitch;

    private class_1109(class_3414 sound, float pitch) {
        this.sound = sound;
        this.pitch = pitch;
    }

    /** master(sound entry, pitch) */
    public static class_1109 method_47978(class_3414 sound, float pitch) {
        return new class_1109(sound, pitch);
    }

    /** master(sound, pitch) */
    public static class_1109 method_4758(class_3414 sound, float pitch) {
        return new class_1109(sound, pitch);
    }

    public class_3414 sound() {
        return sound;
    }
}
