// Stand-in for Minecraft's ProjectileUtil, not the real game: the nearest entity a line segment passes through.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /**
     * Of the entities (not source) in box that pass filter, the one whose box the segment from→to
     * enters first, walked in small steps; null if none is entered closer than maxDistanceSqr.
     */
    public static EntityHitResult getEntityHitResult(Entity source, Vec3 from, Vec3 to, AABB box,
                                                     Predicate<Entity> filter, double maxDistanceSqr) {
        EntityHitResult best = null;
        double bestSqr = maxDistanceSqr;
        Vec3 step = to.subtract(from).normalize().scale(0.05);
        double length = from.distanceTo(to);
        for (Entity e : source.level().getEntities(source, box, filter)) {
            AABB target = e.getBoundingBox();
            Vec3 p = from;
            for (double d = 0; d <= length; d += 0.05, p = p.add(step)) {
                if (target.contains(p)) {
                    if (from.distanceToSqr(p) < bestSqr) {
                        best = new EntityHitResult(e, p);
                        bestSqr = from.distanceToSqr(p);
                    }
                    break;
                }
            }
        }
        return best;
    }
}
