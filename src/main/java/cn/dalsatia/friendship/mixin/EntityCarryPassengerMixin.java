/*
 * Moves a carried player to a custom spot when two class_1657 entities ride one another and
 * FriendshipManager.isCarryPair accepts them. The check always passes the carrier's method_5667 id
 * first and the passenger's id second. The riding-position hook computes the passenger's point
 * from the carrier's yaw, position and FriendshipManager.carryHeight(). The attachment hook on the
 * passenger returns class_243.field_1353 for the same pair. Any other pairing returns without
 * setting a value, so the original method body runs.
 */
package cn.dalsatia.friendship.mixin;

import cn.dalsatia.friendship.core.FriendshipManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_243;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Both hooks are applied only in the server environment.
 */
@Environment(EnvType.SERVER)
@Mixin(class_1297.class)
public abstract class EntityCarryPassengerMixin {

    @Inject(method = "getPassengerRidingPos", at = @At("HEAD"), cancellable = true)
    private void friendship$getCarryPassengerRidingPos(class_1297 passenger, CallbackInfoReturnable<class_243> cir) {
        class_1297 carrier = (class_1297) (Object) this;
        // Both sides must be class_1657 instances; mobs or mixed pairs keep the normal riding
        // position.
        if (!(carrier instanceof class_1657) || !(passenger instanceof class_1657)) {
            return;
        }
        if (!FriendshipManager.isCarryPair(carrier.method_5667(), passenger.method_5667())) {
            return;
        }

        // Offset the carried player slightly behind the carrier.
        double yawRad = Math.toRadians(carrier.method_36454());
        // Worked values: yaw 0 gives backX 0 and backZ -0.18, and yaw 90 gives backX 0.18 and
        // backZ about 0, so the offset length is always 0.18.
        double backX = Math.sin(yawRad) * 0.18D;
        double backZ = -Math.cos(yawRad) * 0.18D;

        // Height is measured from the carrier's method_23318 plus carryHeight(), not from any
        // passenger-specific offset.
        cir.setReturnValue(new class_243(carrier.method_23317() + backX, carrier.method_23318() + FriendshipManager.carryHeight(), carrier.method_23321() + backZ));
    }

    @Inject(method = "getVehicleAttachmentPos", at = @At("HEAD"), cancellable = true)
    private void friendship$getCarryVehicleAttachmentPos(class_1297 vehicle, CallbackInfoReturnable<class_243> cir) {
        class_1297 passenger = (class_1297) (Object) this;
        // Here the receiver is the passenger and the argument is the vehicle, so the pair order
        // matches the riding-position hook.
        if (!(vehicle instanceof class_1657) || !(passenger instanceof class_1657)) {
            return;
        }
        if (!FriendshipManager.isCarryPair(vehicle.method_5667(), passenger.method_5667())) {
            return;
        }

        // Let getPassengerRidingPos decide exact mount anchor.
        cir.setReturnValue(class_243.field_1353);
    }
}
