// Stand-in for Minecraft's CameraType, not the real game: only what this mod calls.
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON, THIRD_PERSON_BACK, THIRD_PERSON_FRONT;
}
