// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244), not the real game: a player's connection.
// Vanilla packets sent here are kept in sentPackets so a host can show them; interactEntity/attackEntity are what
// the client's use/attack packets would do.
package net.minecraft;

import java.util.ArrayList;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import java.util.List;

public class class_3244 {
    /** player */
    public final class_3222 field_14140;
    public final List<class_2596<?>> sentPackets = new ArrayList<>();

    public class_3244(class_3222 player) {
        this.field_14140 = player;
    }

    /** sendPacket */
    public void method_14364(class_2596<?> packet) {
        sentPackets.add(packet);
    }

    /** The client right-clicked an entity: UseEntityCallback decides; PASS leaves it to vanilla (nothing here). */
    public class_1269 interactEntity(class_1297 target, class_1268 hand) {
        return UseEntityCallback.EVENT.invoker().interact(field_14140, field_14140.method_37908(), hand, target, new class_3966(target));
    }

    /** The client attacked an entity: AttackEntityCallback may cancel it, else the player attacks. */
    public class_1269 attackEntity(class_1297 target) {
        class_1269 r = AttackEntityCallback.EVENT.invoker().interact(field_14140, field_14140.method_37908(), class_1268.field_5808, target, new class_3966(target));
        if (r == class_1269.field_5811) field_14140.method_7324(target);
        return r;
    }

    /** requestTeleport(x, y, z, yaw, pitch) */
    public void method_14363(double x, double y, double z, float yaw, float pitch) {
        field_14140.method_23327(x, y, z);
        field_14140.method_36456(yaw);
        field_14140.method_36457(pitch);
    }
}
