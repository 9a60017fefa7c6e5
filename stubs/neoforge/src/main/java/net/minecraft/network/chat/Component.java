// Stand-in for Minecraft's Component, not the real game: literal or translatable text with arguments.
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component {
    /** The text as shown: translation keys resolved through Language, arguments filled in. */
    String getString();

    Style getStyle();

    /** What this node holds: literal text or a translation key with arguments (siblings apart). */
    ComponentContents getContents();

    List<Component> getSiblings();

    default MutableComponent copy() {
        return MutableComponent.copyOf(this);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(PlainTextContents.create(text));
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(new TranslatableContents(key, new Object[0]));
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, args));
    }

    static MutableComponent empty() {
        return literal("");
    }
}
