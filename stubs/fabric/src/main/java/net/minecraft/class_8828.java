// Stand-in for Minecraft's PlainTextContent (class_8828), not the real game: literal text content.
package net.minecraft;

public interface class_8828 extends class_7417 {
    /** PlainTextContent.Literal */
    record class_2585(String comp_737) implements class_8828 {
    }
}
