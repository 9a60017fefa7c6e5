// Stand-in for Minecraft's Style (class_2583), not the real game: a color and formats.
package net.minecraft;

import java.util.EnumSet;
import java.util.Set;

public final class class_2583 {
    /** EMPTY */
    public static final class_2583 field_24360 = new class_2583(null, EnumSet.noneOf(class_124.class));

    private final class_5251 color;
    private final Set<class_124> formats;

    private class_2583(class_5251 color, Set<class_124> formats) {
        this.color = color;
        this.formats = formats;
    }

    /** withColor */
    public class_2583 method_27703(class_5251 c) {
        return new class_2583(c, formats);
    }

    /** withColor(rgb) */
    public class_2583 method_36139(int rgb) {
        return method_27703(class_5251.method_27717(rgb));
    }

    /** withFont: the font is not modelled, the style stays as it is */
    public class_2583 method_27704(class_2960 font) {
        return this;
    }

    public class_2583 with(class_124 f) {
        Set<class_124> s = formats.isEmpty() ? EnumSet.noneOf(class_124.class) : EnumSet.copyOf(formats);
        s.add(f);
        return new class_2583(color, s);
    }

    public class_5251 color() {
        return color;
    }

    public Set<class_124> formats() {
        return formats;
    }
}
