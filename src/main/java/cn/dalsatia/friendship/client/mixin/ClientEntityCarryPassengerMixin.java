/*
 * Makes a player carried by another player sit at a point just behind the carrier, on the client.
 * Both hooks run at the head of their target method. They act only when both entities are players
 * and FriendshipCarryClientState names this exact carrier for the passenger; in every other case
 * the vanilla code runs. The carrier's hook supplies the riding point, and the passenger's hook
 * swaps the vehicle attachment offset for the constant class_243.field_1353.
 */
package cn.dalsatia.friendship.client.mixin;

import cn.dalsatia.friendship.client.action.FriendshipCarryClientState;
import cn.dalsatia.friendship.core.FriendshipManager;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_243;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_1297.class)
public abstract class ClientEntityCarryPassengerMixin {
	@Inject(method = "getPassengerRidingPos", at = @At("HEAD"), cancellable = true)
	private void friendship$getCarryPassengerRidingPos(class_1297 passenger, CallbackInfoReturnable<class_243> cir) {
		class_1297 carrier = (class_1297) (Object) this;
		// Non-player riders and vehicles return at once, so mounts and boats keep vanilla
		// placement.
		if (!(carrier instanceof class_1657) || !(passenger instanceof class_1657)) {
			return;
		}
		UUID carrierId = FriendshipCarryClientState.carrierOf(passenger.method_5667());
		// The carrier must match too. A passenger recorded as carried by someone else falls
		// through to vanilla.
		if (carrierId == null || !carrierId.equals(carrier.method_5667())) {
			return;
		}
		// 被携带者位于携带者身后并抬高到携带高度
		double yawRad = Math.toRadians(carrier.method_36454());
		// This gives a 0.18 offset against the facing. At yaw 0, backX = 0 and backZ = -0.18. At
		// yaw 90, backX = 0.18 and backZ is about 0.
		double backX = Math.sin(yawRad) * 0.18;
		double backZ = -Math.cos(yawRad) * 0.18;
		cir.setReturnValue(new class_243(
				carrier.method_23317() + backX,
				carrier.method_23318() + FriendshipManager.carryHeight(),
				carrier.method_23321() + backZ
		));
	}

	@Inject(method = "getVehicleAttachmentPos", at = @At("HEAD"), cancellable = true)
	private void friendship$getCarryVehicleAttachmentPos(class_1297 vehicle, CallbackInfoReturnable<class_243> cir) {
		class_1297 passenger = (class_1297) (Object) this;
		if (!(vehicle instanceof class_1657) || !(passenger instanceof class_1657)) {
			return;
		}
		UUID carrierId = FriendshipCarryClientState.carrierOf(passenger.method_5667());
		if (carrierId == null || !carrierId.equals(vehicle.method_5667())) {
			return;
		}
		// Uses the same carrier test as the riding-point hook, so the two overrides apply
		// together.
		cir.setReturnValue(class_243.field_1353);
	}
}
