// Stand-in for Minecraft's TooltipComponent, not the real game: only what this mod calls.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
