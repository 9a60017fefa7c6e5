// Stand-in for Minecraft's TextRenderer (class_327), not the real game: every character is 6 px wide, a line is 9 px high.
package net.minecraft;

import org.joml.Matrix4f;

public class class_327 {
    /** Width of one character, in pixels. */
    public static final int CHAR_WIDTH = 6;

    /** fontHeight */
    public final int field_2000 = 9;

    /** getWidth(String) */
    public int method_1727(String text) {
        if (text == null) return 0;
        String plain = stripFormatting(text);
        return CHAR_WIDTH * plain.codePointCount(0, plain.length());
    }

    /** getWidth(StringVisitable) */
    public int method_27525(class_2561 text) {
        return method_1727(text.getString());
    }

    /** draw(String) into the world: nothing is drawn; returns the x after the text */
    public int method_27521(String text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                            class_4597 vertexConsumers, class_6415 layerType, int backgroundColor, int light) {
        return (int) x + method_1727(text);
    }

    /** Formatting codes (section sign and one character) take no width. */
    private static String stripFormatting(String text) {
        return text.replaceAll("\u00a7.", "");
    }

    /** TextRenderer.TextLayerType */
    public enum class_6415 {
        /** NORMAL */
        field_33993
    }
}
