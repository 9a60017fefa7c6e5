// Stand-in for GeckoLib's Animation, not the real library: a baked animation's name and length in ticks (no keyframes).
package software.bernie.geckolib.animation;

public record Animation(String name, double length) {
}
