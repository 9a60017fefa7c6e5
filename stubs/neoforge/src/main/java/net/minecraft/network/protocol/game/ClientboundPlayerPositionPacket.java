// Stand-in for Minecraft's ClientboundPlayerPositionPacket, not the real game: a server teleport of the client's player.
package net.minecraft.network.protocol.game;

/**
 * Not a Packet here, and it carries no teleport id or relative flags.
 */
public class ClientboundPlayerPositionPacket {
    private final double x;
    private final double y;
    private final double z;
    private final float yRot;
    private final float xRot;

    public ClientboundPlayerPositionPacket(double x, double y, double z, float yRot, float xRot) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }
}
