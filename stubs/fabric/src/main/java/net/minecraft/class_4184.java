// Stand-in for Minecraft's Camera (class_4184), not the real game: its rotation (identity: nothing is rendered).
package net.minecraft;

import org.joml.Quaternionf;

public class class_4184 {
    private final Quaternionf rotation = new Quaternionf();

    /** getRotation */
    public Quaternionf method_23767() {
        return rotation;
    }
}
