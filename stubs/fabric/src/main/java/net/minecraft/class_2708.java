// Stand-in for Minecraft's PlayerPositionLookS2CPacket (class_2708), not the real game: the position and look the server sets.
package net.minecraft;

public record class_2708(double x, double y, double z, float yaw, float pitch) {
    /** getYaw */
    public float method_11736() {
        return yaw;
    }
}
