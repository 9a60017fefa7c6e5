// Stand-in for Minecraft's LanguageManager, not the real game: the selected language code.
package net.minecraft.client.resources.language;

public class LanguageManager {
    private final String selected = "en_us";

    public String getSelected() {
        return selected;
    }
}
