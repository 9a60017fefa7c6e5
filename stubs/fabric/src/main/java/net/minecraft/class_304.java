// Stand-in for Minecraft's KeyBinding (class_304), not the real game: a named key whose held state and queued presses the host sets.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_304 {
    private static final Map<String, class_304> BY_NAME = new LinkedHashMap<>();

    private final String translationKey;
    private final int code;
    private boolean pressed;
    private int timesPressed;
    private boolean releaseAfterTick;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.code = code;
        BY_NAME.put(translationKey, this);
    }

    /** getTranslationKey */
    public String method_1431() {
        return translationKey;
    }

    /** The default key code (GLFW). */
    public int code() {
        return code;
    }

    /** wasPressed: takes one queued press, false when none is left */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    /** isPressed: held down now */
    public boolean method_1434() {
        return pressed;
    }

    /** setPressed */
    public void method_23481(boolean pressed) {
        this.pressed = pressed;
    }

    /** Host: the key goes down (one queued press) and stays held until release(). */
    public void press() {
        pressed = true;
        timesPressed++;
        releaseAfterTick = false;
    }

    /** Host: the key goes down and comes back up after the next client tick. */
    public void tap() {
        press();
        releaseAfterTick = true;
    }

    /** Host: the key comes up. */
    public void release() {
        pressed = false;
    }

    void endTick() {
        if (releaseAfterTick) {
            releaseAfterTick = false;
            pressed = false;
        }
    }

    /** Host: the binding with this translation key, or null. */
    public static class_304 byName(String translationKey) {
        return BY_NAME.get(translationKey);
    }

    /** Every binding made so far, in order. */
    public static List<class_304> all() {
        return new ArrayList<>(BY_NAME.values());
    }
}
