// Stand-in for Minecraft's ServerPlayerEntity (class_3222), not the real game: a player on the server, with its connection.
// Made by MinecraftServer.join(name); see MinecraftServer for the host's view.
package net.minecraft;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    /** interactionManager: game mode and item/block use */
    public final class_3225 field_13974 = new class_3225(this);
    /** networkHandler: the connection, set when the player joins */
    public class_3244 field_13987;
    private final class_2985 advancements = new class_2985();
    private final MinecraftServer server;
    private int permissionLevel;

    public class_3222(MinecraftServer server, class_3218 world, UUID uuid, String name) {
        super(world, uuid, name);
        this.server = server;
    }

    @Override
    public MinecraftServer method_5682() {
        return server;
    }

    /** getServerWorld */
    public class_3218 method_51469() {
        return (class_3218) world;
    }

    /** getAdvancementTracker */
    public class_2985 method_14236() {
        return advancements;
    }

    /** getCommandSource: this player, at its permission level */
    public class_2168 method_5671() {
        return new class_2168(server, this, permissionLevel, method_5477().getString());
    }

    /** Host side: operator level (0 = none, 4 = full). */
    public void setPermissionLevel(int level) {
        permissionLevel = level;
    }

    @Override
    public boolean method_7325() {
        return field_13974.method_14257() == class_1934.field_9219;
    }

    /** teleport(world, x, y, z, yaw, pitch): moves between worlds when needed */
    public void method_14251(class_3218 target, double x, double y, double z, float yaw, float pitch) {
        if (target != world) {
            method_5848();
            ((class_3218) world).removeEntity(this);
            world = target;
            target.addEntity(this);
        }
        method_23327(x, y, z);
        method_36456(yaw);
        method_36457(pitch);
    }
}
