/*
 * Client-side friendship particles: a base sprite particle that rises and fades in and out, and in
 * full mode also sways and pulses in size. Five factories build it. The full and simple factories
 * use it as is. Star, warm light and aura make anonymous subclasses: an initializer replaces
 * lifetime, size, lift and alpha, and their tick runs the base tick first, then overwrites alpha.
 * Every factory ignores the velocity arguments it receives.
 */
package cn.dalsatia.friendship.neoforge.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

/**
 * 友情粒子：
 * - 向上飘动，透明度淡入淡出
 * - 完整版带每粒独立相位的微弱正弦摆动和尺寸脉冲
 */
public class FriendshipParticle extends TextureSheetParticle {
    // 基础尺寸（渐变在 tick 中乘）
    private final float baseScale;
    // 每粒独立的摆动相位（sin/cos 合成）
    private final float phase;
    // 摆动幅度（世界单位/tick）
    private final float amp;
    // 是否轻量版（无摆动、无尺寸脉冲）
    private final boolean simple;

    /**
     * Zero velocity goes to the superclass, so starting motion comes only from fields set here;
     * alpha 0 keeps the particle invisible until its first tick.
     */
    protected FriendshipParticle(ClientLevel level, double x, double y, double z, boolean simple) {
        super(level, x, y, z, 0, 0, 0);
        this.lifetime = simple ? 30 : 60; // 基线生命周期，特殊子类会覆写
        this.gravity = 0.0f; // 漂浮，不受重力
        this.xd = 0.0;
        this.yd = 0.02; // 初始微升
        this.zd = 0.0;
        this.baseScale = 0.1f;
        this.quadSize = baseScale;
        // phase spreads particles over a full sine cycle, and amp falls in 0.003–0.007 (0 when
        // simple), so neighbours drift differently.
        this.phase = this.random.nextFloat() * 6.28318f; // 0..2π
        this.amp = simple ? 0.0f : (0.003f + this.random.nextFloat() * 0.004f); // 左右摆动幅度
        this.simple = simple;
        this.alpha = 0.0f;
    }

    @Override
    public void tick() {
        super.tick();
        // E.g. age 30 of a 60-tick life gives t = 0.5; full mode then rises 0.004 + 0.018 × 0.5 =
        // 0.013 per tick, simple mode a fixed 0.018.
        float t = (float) this.age / (float) this.lifetime; // 0..1

        // 速度控制：底噪向上，整体渐慢
        this.yd = simple ? 0.018f : (0.004f + 0.018f * (1f - t));
        // 仅位移不提供物理感的晃动（XZ）：使用不同频率的 sin/cos 合成
        this.xd = simple ? 0.0 : Mth.sin(this.phase + t * 9f) * amp; // 稍快
        // Over one life X turns through 9 radians and Z through 7 at 60% amplitude with a scaled
        // phase, so the axes stay out of step.
        this.zd = simple ? 0.0 : Mth.cos(this.phase * 0.7f + t * 7f) * (amp * 0.6f); // Z 轴摆幅较小

        // Alpha 分段曲线
        if (t < 0.2f) {
            // Smoothstep fade-in over the first 20%: at t = 0.1, ft = 0.5 and alpha = 0.25 × 2 =
            // 0.5.
            float ft = t / 0.2f; this.alpha = ft * ft * (3 - 2 * ft); // smoothstep
        } else if (t > 0.7f) {
            // Mirrored fade-out over the last 30%: t = 0.85 gives ft = 0.5 and alpha 0.5; the
            // clamp holds ft within 0..1.
            float ft = (t - 0.7f) / 0.3f; ft = Mth.clamp(ft, 0, 1); this.alpha = 1 - ft * ft * (3 - 2 * ft);
        } else {
            this.alpha = 1f;
        }
        // 尺寸轻微脉冲
        if (!simple) this.quadSize = baseScale * (0.95f + 0.05f * Mth.sin(this.phase + t * 6f));
    }
    @Override
    public net.minecraft.client.particle.ParticleRenderType getRenderType() { return net.minecraft.client.particle.ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT; }

    // 基础工厂。
    public record FactoryFull(SpriteSet sprite) implements ParticleProvider<SimpleParticleType> {
        /** 创建友情粒子的复杂版本。 */
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            FriendshipParticle p = new FriendshipParticle(level, x, y, z, false);
            p.pickSprite(sprite);
            return p;
        }
    }

    public record FactorySimple(SpriteSet sprite) implements ParticleProvider<SimpleParticleType> {
        /** 创建友情粒子的简化版本。 */
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            FriendshipParticle p = new FriendshipParticle(level, x, y, z, true);
            p.pickSprite(sprite);
            return p;
        }
    }

    public record FactoryStar(SpriteSet sprite) implements ParticleProvider<SimpleParticleType> {
        /** 创建短暂的星尘粒子。 */
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            // With simple true, each base tick resets yd to 0.018 and xd, zd to 0, so the 0.03
            // lift drives only the first move; quadSize stays 0.08 because simple mode has no
            // pulse.
            FriendshipParticle p = new FriendshipParticle(level, x, y, z, true) {
                { // 实例初始化块
                    this.lifetime = 16;
                    this.quadSize = 0.08f;
                    this.yd = 0.03; // 微微抬升
                    this.alpha = 0f;
                }
                @Override
                public void tick() {
                    super.tick();
                    float t = (float)this.age / this.lifetime;
                    if (t < 0.15f) {
                        // Linear fade instead of smoothstep: age 12 of 16 gives t = 0.75 and alpha
                        // 1 − 0.15/0.4 = 0.625.
                        this.alpha = t / 0.15f;
                    } else if (t > 0.6f) {
                        this.alpha = 1f - ((t - 0.6f) / 0.4f);
                    } else {
                        this.alpha = 1f;
                    }
                }
            };
            p.pickSprite(sprite);
            return p;
        }
    }

    public record FactoryWarmLight(SpriteSet sprite) implements ParticleProvider<SimpleParticleType> {
        /** 创建温暖的光粒子。 */
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            FriendshipParticle p = new FriendshipParticle(level, x, y, z, true) {
                { // 初始化块
                    // Same override pattern over 40 ticks: opaque from age 8 to 24, and age 32
                    // gives t = 0.8 and alpha 0.5.
                    this.lifetime = 40;
                    this.quadSize = 0.15f;
                    this.yd = 0.01;
                    this.alpha = 0f;
                }
                @Override
                public void tick() {
                    super.tick();
                    float t = (float)this.age / this.lifetime;
                    if (t < 0.2f) this.alpha = t / 0.2f; else if (t > 0.6f) this.alpha = 1f - ((t - 0.6f) / 0.4f); else this.alpha = 1f;
                }
            };
            p.pickSprite(sprite);
            return p;
        }
    }

    public record FactoryAura(SpriteSet sprite) implements ParticleProvider<SimpleParticleType> {
        /** 创建柔和的环境光晕粒子。 */
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            FriendshipParticle p = new FriendshipParticle(level, x, y, z, true) {
                { // 初始化块
                    this.lifetime = 100;
                    this.quadSize = 0.04f;
                    this.yd = 0.008; // 微微上升
                    // Alpha overwrites the base curve every tick, so the aura shows at 0.3 from
                    // its first frame with no fade-in.
                    this.alpha = 0.3f;
                    this.gravity = 0f;
                }
                @Override
                public void tick() {
                    super.tick();
                    float t = (float)this.age / this.lifetime;
                    // Drift follows raw age, not t, so the sway period (about 63 ticks in X)
                    // doesn't depend on lifetime; it replaces the zeros the simple base tick sets.
                    this.xd = Mth.sin(this.age * 0.1f) * 0.002;
                    this.zd = Mth.cos(this.age * 0.08f) * 0.002;
                    // Fades from 0.3 over the last 30%: age 85 gives t = 0.85 and alpha 0.15.
                    if (t > 0.7f) this.alpha = 0.3f * (1f - ((t - 0.7f) / 0.3f)); else this.alpha = 0.3f;
                }
            };
            p.pickSprite(sprite);
            return p;
        }
    }
}
