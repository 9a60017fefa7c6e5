// Stand-in for Minecraft's WorldSavePath (class_5218), not the real game: a folder inside the save.
package net.minecraft;

public final class class_5218 {
    /** root: the save folder itself */
    public static final class_5218 field_24188 = new class_5218(".");

    private final String relativePath;

    public class_5218(String relativePath) {
        this.relativePath = relativePath;
    }

    public String relativePath() {
        return relativePath;
    }
}
