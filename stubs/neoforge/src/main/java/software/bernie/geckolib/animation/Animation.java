// Stand-in for GeckoLib 4's Animation, not the real library: a baked animation's name and length (ticks).
package software.bernie.geckolib.animation;

public record Animation(String name, double length) {
}
