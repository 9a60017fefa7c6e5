// Stand-in for Minecraft's MutableComponent, not the real game: text, style and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    public MutableComponent(ComponentContents contents) {
        this.contents = contents;
    }

    static MutableComponent copyOf(Component c) {
        MutableComponent m = new MutableComponent(c.getContents());
        m.style = c.getStyle();
        m.siblings.addAll(c.getSiblings());
        return m;
    }

    public static MutableComponent create(ComponentContents contents) { return new MutableComponent(contents); }

    @Override public ComponentContents getContents() { return contents; }
    @Override public Style getStyle() { return style; }
    @Override public List<Component> getSiblings() { return siblings; }

    public MutableComponent append(Component c) { siblings.add(c); return this; }
    public MutableComponent append(String s) { return append(Component.literal(s)); }
    public MutableComponent setStyle(Style s) { style = s; return this; }
    public MutableComponent withStyle(UnaryOperator<Style> f) { style = f.apply(style); return this; }
    public MutableComponent withColor(int rgb) { style = style.withColor(rgb); return this; }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting f : formats) style = style.applyFormat(f);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(contents.resolve());
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    /**
     * Returns the shown text, and equality is identity; the game's toString gives a debug form
     * such as literal{text}, and its equals compares contents, style and siblings.
     */
    @Override public String toString() { return getString(); }
}
