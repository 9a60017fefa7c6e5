/*
 * Builds a rising, fading sprite particle in one of five styles: FriendshipHeadParticle holds the
 * shared motion and fade logic, and each nested factory creates one configured instance and gives
 * it the factory's sprite. The constructor picks starting values from the simple flag, then
 * method_3070 recomputes field_3869, the two sideways fields and field_3841 each tick from the
 * lifetime fraction t, plus field_17867 in the full style. The star, warm light and aura factories
 * build anonymous subclasses with simple set to true; their initializer blocks overwrite the
 * constructor's values, and their method_3070 runs the shared logic first and then replaces part
 * of its results. Every factory ignores the velocity arguments it receives.
 */
package cn.dalsatia.friendship.client.particle;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2400;
import net.minecraft.class_3532;
import net.minecraft.class_3999;
import net.minecraft.class_4002;
import net.minecraft.class_4003;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_707;

/**
 * Friendship particle that renders a custom sprite.
 * <p>
 * Each spawned particle behaves as:
 * <ul>
 *   <li>floats upward, with a slow sine-wave drift in the full variant,</li>
 *   <li>breathes with a subtle scale oscillation in the full variant,</li>
 *   <li>fades in quickly and fades out near the end of its lifetime,</li>
 *   <li>has no gravity.</li>
 * </ul>
 * The simple variant rises straight up at a constant speed and keeps its base scale.
 */
@Environment(EnvType.CLIENT)
public class FriendshipHeadParticle extends class_4003 {

	/**
	 * Scale that the full style's breathing oscillates around; the simple style keeps it
	 * unchanged.
	 */
	private final float baseScale;
	/**
	 * Random wave offset, in [0, 2π) for draws in [0, 1), so particles spawned together drift and
	 * breathe out of step.
	 */
	private final float phase;
	/**
	 * Sideways drift amplitude; it is 0 in the simple style, where the drift is zeroed anyway.
	 */
	private final float amp;
	private final boolean simple;
	
	protected FriendshipHeadParticle(class_638 world, double x, double y, double z, boolean simple) {
		// A zero start velocity is passed up; the fields set below give the actual motion.
		super(world, x, y, z, 0, 0, 0);

		// 30 for the simple style and 60 for the full one; t in method_3070 is measured against
		// this value.
		this.field_3847 = simple ? 30 : 60;
		this.field_3844 = 0.0F;
		this.field_3852 = 0.0;
		this.field_3869 = 0.02;
		this.field_3850 = 0.0;

		this.baseScale = simple ? 0.10F : 0.10F;
		this.field_17867 = baseScale;
		this.phase = this.field_3840.method_43057() * 6.28318F;
		// For draws in [0, 1) this lies between 0.003 and 0.007.
		this.amp = simple ? 0.0F : 0.003F + this.field_3840.method_43057() * 0.004F;
		this.simple = simple;
		// Starts fully transparent so the fade-in in method_3070 begins from nothing.
		this.field_3841 = 0f;
	}
	
	@Override
	public void method_3070() {
		super.method_3070();
		// Lifetime fraction, e.g. 30 of 60 gives 0.5.
		float t = (float) this.field_3866 / this.field_3847;

		// Gentle upward buoyancy that slows over the lifetime
		this.field_3869 = simple ? 0.018f : 0.018f * (1f - t) + 0.004f;

		// In the full style, upward speed from the line above falls from 0.022 at t=0 to 0.013 at
		// t=0.5 and 0.004 at t=1, while X and Z follow two waves with different rates and Z at 60%
		// of amp, so the path loops rather than swaying on one axis; the simple style zeroes both
		// sideways fields every tick.
		this.field_3852 = simple ? 0.0f : class_3532.method_15374(phase + t * 9f) * amp;
		this.field_3850 = simple ? 0.0f : class_3532.method_15362(phase * 0.7f + t * 7f) * (amp * 0.6F);
		
        // Alpha: fade in, hold, then fade out before death
		if (t < 0.2F) {
			// Smoothstep ease-in over the first 20% of life: t=0.1 gives ft=0.5 and alpha 0.25 × 2
			// = 0.5.
			float ft = t / 0.2F;
			this.field_3841 = ft * ft * (3f - 2f * ft);
		} else if (t > 0.7f) {
			// Mirrored smoothstep over the last 30%: t=0.85 gives ft=0.5 and alpha 0.5; the clamp
			// holds ft at 1 if t passes 1.
			float ft = (t - 0.7f) / 0.3f;
			ft = class_3532.method_15363(ft, 0f, 1f);
			this.field_3841 = 1f - (ft * ft * (3f - 2f * ft));
		} else {
			this.field_3841 = 1f;
		}

		// If the wave spans -1 to 1, scale stays between 0.90 and 1.00 of baseScale, i.e. 0.09 to
		// 0.10.
		if (!simple) this.field_17867 = baseScale * (0.95f + 0.05f * class_3532.method_15374(phase + t * 6f));
	}
	
	@Override
	public class_3999 method_18122() {
		return class_3999.field_17829;
	}

	@Environment(EnvType.CLIENT)
	public static class FactoryFull implements class_707<class_2400> {
		private final class_4002 sprite;

		public FactoryFull(class_4002 spriteSet) {
			this.sprite = spriteSet;
		}

		@Override
		public class_703 method_3090(class_2400 type, class_638 world,
				double x, double y, double z,
				double vx, double vy, double vz) {
			// false selects the full style with drift and breathing.
			FriendshipHeadParticle p = new FriendshipHeadParticle(world, x, y, z, false);
			p.method_18140(sprite);
			return p;
		}
	}

	@Environment(EnvType.CLIENT)
	public static class FactorySimple implements class_707<class_2400> {
		private final class_4002 sprite;

		public FactorySimple(class_4002 spriteSet) {
			this.sprite = spriteSet;
		}

		@Override
		public class_703 method_3090(class_2400 type, class_638 world,
				double x, double y, double z,
				double vx, double vy, double vz) {
			// true selects the simple style: straight rise, fixed scale, 30-tick life.
			FriendshipHeadParticle p = new FriendshipHeadParticle(world, x, y, z, true);
			p.method_18140(sprite);
			return p;
		}
	}

	@Environment(EnvType.CLIENT)
	public static class FactoryStar implements class_707<class_2400> {
		private final class_4002 sprite;

		public FactoryStar(class_4002 spriteSet) {
			this.sprite = spriteSet;
		}

		@Override
		public class_703 method_3090(class_2400 type, class_638 world,
				double x, double y, double z,
				double vx, double vy, double vz) {
			FriendshipHeadParticle p = new FriendshipHeadParticle(world, x, y, z, true) {
				{
					// An instance initializer runs after the constructor, so these replace its
					// lifetime, scale, rise speed and alpha; 16 ticks makes this the
					// shortest-lived style.
					this.field_3847 = 16;
					this.field_17867 = 0.08F;
					this.field_3869 = 0.03;
					this.field_3841 = 0f;
				}

				@Override
				public void method_3070() {
					// The super call runs the simple branch first, which sets field_3869 to 0.018
					// and zeroes the sideways fields, and then alpha is replaced with linear
					// ramps; t=0.8 gives 1 - 0.2/0.4 = 0.5.
					super.method_3070();
					float t = (float) this.field_3866 / this.field_3847;
					if (t < 0.15f) this.field_3841 = t / 0.15f;
					else if (t > 0.6f) this.field_3841 = 1f - (t - 0.6f) / 0.4f;
					else this.field_3841 = 1f;
				}
			};
			p.method_18140(sprite);
			return p;
		}
	}

	@Environment(EnvType.CLIENT)
	public static class FactoryWarmLight implements class_707<class_2400> {
		private final class_4002 sprite;

		public FactoryWarmLight(class_4002 spriteSet) {
			this.sprite = spriteSet;
		}

		@Override
		public class_703 method_3090(class_2400 type, class_638 world,
				double x, double y, double z,
				double vx, double vy, double vz) {
			FriendshipHeadParticle p = new FriendshipHeadParticle(world, x, y, z, true) {
				{
					// A 40-tick life with the largest scale of the styles and a slow start rise.
					this.field_3847 = 40;
					this.field_17867 = 0.15F;
					this.field_3869 = 0.01;
					this.field_3841 = 0f;
				}

				@Override
				public void method_3070() {
					// Same order as the star style: shared logic first, then a linear fade-in over
					// 20% and fade-out from t=0.6.
					super.method_3070();
					float t = (float) this.field_3866 / this.field_3847;
					if (t < 0.2f) this.field_3841 = t / 0.2f;
					else if (t > 0.6f) this.field_3841 = 1f - (t - 0.6f) / 0.4f;
					else this.field_3841 = 1f;
				}
			};
			p.method_18140(sprite);
			return p;
		}
	}

	@Environment(EnvType.CLIENT)
	public static class FactoryAura implements class_707<class_2400> {
		private final class_4002 sprite;

		public FactoryAura(class_4002 spriteSet) {
			this.sprite = spriteSet;
		}

		@Override
		public class_703 method_3090(class_2400 type, class_638 world,
				double x, double y, double z,
				double vx, double vy, double vz) {
			FriendshipHeadParticle p = new FriendshipHeadParticle(world, x, y, z, true) {
				{
					this.field_3847 = 100;
					this.field_17867 = 0.04F;
					this.field_3869 = 0.008;
					// Alpha starts at 0.3 and never goes above it, so unlike the other styles the
					// aura is visible from its first tick.
					this.field_3841 = 0.3f;
					this.field_3844 = 0.0F;
				}

				@Override
				public void method_3070() {
					super.method_3070();
					float t = (float) this.field_3866 / this.field_3847;
					// Set after the super call, which zeroed both fields; the waves use the raw
					// tick count rather than t, so their period does not depend on the lifetime,
					// and the amplitude is 0.002.
					this.field_3852 = Math.sin(this.field_3866 * 0.1f) * 0.002;
					this.field_3850 = Math.cos(this.field_3866 * 0.08f) * 0.002;
					if (t > 0.7f) {
						// Linear fade over the last 30%: t=0.85 gives 0.3 × 0.5 = 0.15, reaching 0
						// at t=1.
						this.field_3841 = 0.3f * (1f - (t - 0.7f) / 0.3f);
					} else {
						this.field_3841 = 0.3f;
					}
				}
			};
			p.method_18140(sprite);
			return p;
		}
	}

}
