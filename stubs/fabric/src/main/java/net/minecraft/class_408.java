// Stand-in for Minecraft's ChatScreen (class_408), not the real game: the chat input line with its starting text.
package net.minecraft;

public class class_408 extends class_437 {
    private String text;

    public class_408(String originalChatText) {
        super(class_2561.method_43471("chat_screen.title"));
        this.text = originalChatText;
    }

    /** The text in the input line. */
    public String text() {
        return text;
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        ctx.method_51433(field_22793, text, 4, field_22790 - 12, 0xFFFFFF, false);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        text += chr;
        return true;
    }
}
