// Stand-in for Minecraft's VoxelShape, not the real game: one box in block units.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final AABB box;

    VoxelShape(AABB box) {
        this.box = box;
    }

    public AABB bounds() { return box; }
    public boolean isEmpty() { return box == null; }
}
