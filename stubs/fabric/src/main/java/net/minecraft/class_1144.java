// Stand-in for Minecraft's SoundManager (class_1144), not the real game: plays nothing, keeps the last sound asked for.
package net.minecraft;

public class class_1144 {
    private class_1109 last;

    /** play */
    public void method_4873(class_1109 sound) {
        last = sound;
    }

    /** The last sound played, or null. */
    public class_1109 last() {
        return last;
    }
}
