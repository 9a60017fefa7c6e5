/*
 * Runs after the biped model has posed a living entity. When the entity is a player that
 * FriendshipCarryClientState lists as a carrier, it overwrites the rotations of both arm parts.
 * Because it injects at TAIL, it replaces whatever arm pose vanilla set for that frame.
 */
package cn.dalsatia.friendship.client.mixin;

import cn.dalsatia.friendship.client.action.FriendshipCarryClientState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_572;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_572.class)
public abstract class PlayerCarryArmsMixin<T extends class_1309> {
	@Shadow
	@Final
	public class_630 field_3401;

	@Shadow
	@Final
	public class_630 field_27433;

	@Inject(
		method = "setAngles(Lnet/minecraft/entity/LivingEntity;FFFFF)V",
		at = @At("TAIL")
	)
	private void friendship$raiseCarryArms(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch, CallbackInfo ci) {
		// Non-player entities and players who are not carrying anyone keep the vanilla pose.
		if (!(entity instanceof class_1657 player) || !FriendshipCarryClientState.isCarrier(player.method_5667())) {
			return;
		}
		// 携带者双臂举过头顶
		this.field_3401.field_3654 = (float) Math.toRadians(-182.5);
		this.field_3401.field_3675 = 0.0F;
		this.field_3401.field_3674 = 0.0F;
		this.field_27433.field_3654 = (float) Math.toRadians(-180.0);
		this.field_27433.field_3675 = 0.0F;
		this.field_27433.field_3674 = (float) Math.toRadians(2.5);
	}
}
