// Stand-in for Minecraft's Style, not the real game: colour and bold/italic flags.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

public final class Style {
    public static final Style EMPTY = new Style(null, false, false);

    private final Integer color;
    private final boolean bold;
    private final boolean italic;

    private Style(Integer color, boolean bold, boolean italic) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
    }

    private ResourceLocation font;
    public ResourceLocation getFont() { return font; }
    public Style withFont(ResourceLocation font) { Style s = new Style(color, bold, italic); s.font = font; return s; }
    public Integer getColor() { return color; }

    /**
     * Drops any font set by withFont; the game keeps the font.
     */
    public Style withColor(int rgb) { return new Style(rgb, bold, italic); }
    public Style withColor(ChatFormatting f) { return f.isColor() ? withColor(f.getColor()) : this; }
    public Style withBold(Boolean b) { return new Style(color, b != null && b, italic); }
    public Style withItalic(Boolean i) { return new Style(color, bold, i != null && i); }

    public Style applyFormat(ChatFormatting f) {
        if (f.isColor()) return withColor(f);
        if (f == ChatFormatting.BOLD) return withBold(true);
        if (f == ChatFormatting.ITALIC) return withItalic(true);
        return f == ChatFormatting.RESET ? EMPTY : this;
    }
}
