// Stand-in for Minecraft's Text (class_2561), not the real game: literal or translatable text; getString() resolves
// translation keys through the en_us lang files on the classpath (assets/<ns>/lang/en_us.json), else shows the key.
package net.minecraft;

public interface class_2561 {
    /** The plain string, translated and with its siblings appended. */
    String getString();

    /** getStyle */
    class_2583 method_10866();

    /** getContent: literal (class_8828.class_2585) or translatable (class_2588) */
    class_7417 method_10851();

    /** getSiblings */
    java.util.List<class_2561> method_10855();

    /** copy: same content, style and siblings */
    class_5250 method_27661();

    /** literal */
    static class_5250 method_43470(String text) {
        return new class_5250(text, null, new Object[0]);
    }

    /** translatable */
    static class_5250 method_43471(String key) {
        return new class_5250(null, key, new Object[0]);
    }

    /** translatable with arguments */
    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(null, key, args);
    }

    /** empty */
    static class_5250 method_43473() {
        return new class_5250("", null, new Object[0]);
    }
}
