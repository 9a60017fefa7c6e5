// Stand-in for Minecraft's DrawContext (class_332), not the real game: fills and textures do nothing, text draws are recorded with their screen position.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.joml.Vector3f;

public class class_332 {
    /** One text draw: the string, where it lands on screen (after the matrix stack) and its colour. */
    public record DrawnText(String text, int x, int y, int color) {
    }

    private final class_4587 matrices = new class_4587();
    private final List<DrawnText> drawn = new ArrayList<>();

    public class_332() {
    }

    /** Every text drawn so far, in order. */
    public List<DrawnText> drawnText() {
        return drawn;
    }

    /** getMatrices */
    public class_4587 method_51448() {
        return matrices;
    }

    /** fill: nothing is drawn */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    /** drawTexture (region, scaled): nothing is drawn */
    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v,
                             int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
    }

    /** drawText(String) */
    public int method_51433(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
        record(text, x, y, color);
        return x + renderer.method_1727(text);
    }

    /** drawText(Text) */
    public int method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) {
        record(text.getString(), x, y, color);
        return x + renderer.method_27525(text);
    }

    /** drawTextWithShadow(Text) */
    public int method_27535(class_327 renderer, class_2561 text, int x, int y, int color) {
        return method_51439(renderer, text, x, y, color, true);
    }

    /** drawTooltip: one line every 10 px, starting just right of and above the point */
    public void method_51434(class_327 renderer, List<class_2561> lines, int x, int y) {
        for (int i = 0; i < lines.size(); i++) {
            record(lines.get(i).getString(), x + 12, y - 12 + i * 10, 0xFFFFFFFF);
        }
    }

    private void record(String text, int x, int y, int color) {
        Vector3f at = matrices.transform(x, y);
        drawn.add(new DrawnText(text, Math.round(at.x), Math.round(at.y), color));
    }
}
