// Stand-in for Minecraft's ComponentContents, not the real game: what one text node holds (siblings apart).
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The text shown, translation resolved and arguments filled in. */
    String resolve();
}
