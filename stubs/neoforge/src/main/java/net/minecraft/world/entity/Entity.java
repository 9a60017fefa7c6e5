// Stand-in for Minecraft's Entity, not the real game: id, UUID, level, position, rotation, motion, riding.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static int nextId = 1;

    private final int id = nextId++;
    protected UUID uuid;
    protected Level level;
    private double x, y, z;
    private float xRot, yRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround = true;
    private boolean shiftKeyDown;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private boolean removed;
    private final java.util.Set<String> tags = new java.util.LinkedHashSet<>();
    public boolean hurtMarked;
    public float fallDistance;
    public int tickCount;

    protected Entity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public Level level() { return level; }
    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }

    /** Name shown in chat; a plain entity shows its class name. */
    public Component getName() { return Component.literal(getClass().getSimpleName()); }
    public Component getDisplayName() { return getName(); }

    public net.minecraft.world.damagesource.DamageSources damageSources() { return level.damageSources(); }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        // Riders move at once to 0.75 of the vehicle's height; Minecraft's setPos moves only this
        // entity and places riders during the tick.
        for (Entity p : passengers) p.setPos(x, y + getBbHeight() * 0.75, z);
    }

    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }

    /** A sound at the entity heard by the local player; sound does nothing here. */
    public void playSound(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) { }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    /**
     * Clamped to -90..90 here; Minecraft's setXRot stores the value as given.
     */
    public void setXRot(float v) { xRot = Math.max(-90F, Math.min(90F, v)); }
    public void setYRot(float v) { yRot = v; }
    public void setYHeadRot(float v) { }
    public void setYBodyRot(float v) { }
    public Direction getDirection() { return Direction.fromYRot(yRot); }

    /**
     * Every entity gets this fixed size here; in Minecraft the entity's type gives it.
     */
    public float getBbWidth() { return 0.6F; }
    public float getBbHeight() { return 1.8F; }
    public float getEyeHeight() { return getBbHeight() * 0.85F; }

    public AABB getBoundingBox() {
        double w = getBbWidth() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w);
    }

    public Vec3 getEyePosition() { return new Vec3(x, y + getEyeHeight(), z); }

    /** Unit vector the entity looks along, from its pitch and yaw. */
    public Vec3 getLookAngle() {
        double p = Math.toRadians(xRot), yw = Math.toRadians(-yRot);
        double c = Math.cos(p);
        return new Vec3(Math.sin(yw) * c, -Math.sin(p), Math.cos(yw) * c);
    }

    /** The look direction at a partial tick (the same at every tick here). */
    public Vec3 getViewVector(float partialTicks) { return getLookAngle(); }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double dx, double dy, double dz) { deltaMovement = new Vec3(dx, dy, dz); }

    public boolean onGround() { return onGround; }
    public void setOnGround(boolean v) { onGround = v; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean v) { shiftKeyDown = v; }
    /**
     * Same as the shift key here; Minecraft reads the crouching pose.
     */
    public boolean isCrouching() { return shiftKeyDown; }

    /** Scoreboard tags (as /tag adds them). */
    public java.util.Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.add(tag); }

    public boolean isAlive() { return !removed; }
    public boolean isAttackable() { return true; }
    public boolean isSpectator() { return false; }
    /** Whether a look ray can hit it: only living entities here. */
    public boolean isPickable() { return false; }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }
    public double distanceToSqr(Entity e) { return distanceToSqr(e.x, e.y, e.z); }
    public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e)); }

    public boolean startRiding(Entity vehicle) { return startRiding(vehicle, false); }

    /** Mounts this on vehicle; refused for itself, a vehicle it already carries, or while riding. */
    public boolean startRiding(Entity vehicle, boolean force) {
        // force is ignored, so these checks always apply.
        if (vehicle == this || this.vehicle != null || passengers.contains(vehicle) || vehicle.vehicle == this) return false;
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        setPos(vehicle.x, vehicle.y + vehicle.getBbHeight() * 0.75, vehicle.z);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public Entity getVehicle() { return vehicle; }
    public boolean isPassenger() { return vehicle != null; }
    public List<Entity> getPassengers() { return List.copyOf(passengers); }

    /** Walks the look ray in small steps until it meets a non-air block. */
    public HitResult pick(double range, float partialTicks, boolean fluids) {
        Vec3 eye = getEyePosition(), look = getLookAngle();
        // Steps of 0.05 treat each non-air block as a full cube and ignore fluids, where Minecraft
        // clips against block shapes.
        for (double d = 0; d <= range; d += 0.05) {
            Vec3 p = eye.add(look.scale(d));
            BlockPos pos = BlockPos.containing(p.x, p.y, p.z);
            BlockState state = level.getBlockState(pos);
            // The hit face is the entity's facing, not the face the ray entered as in Minecraft.
            if (!state.isAir()) return new BlockHitResult(p, getDirection(), pos, false);
        }
        Vec3 end = eye.add(look.scale(range));
        return BlockHitResult.miss(end, getDirection(), BlockPos.containing(end.x, end.y, end.z));
    }

    /** One game tick: applies motion while riding nothing and counts ticks. */
    public void tick() {
        tickCount++;
        if (vehicle == null && deltaMovement.lengthSqr() > 0) {
            // Ground is one flat height from the level and no block collides; in the air each tick
            // keeps 0.6 of horizontal speed and loses 0.08 vertically, unlike Minecraft's
            // movement.
            setPos(x + deltaMovement.x, Math.max(level.getGroundY(), y + deltaMovement.y), z + deltaMovement.z);
            boolean landed = y <= level.getGroundY();
            deltaMovement = landed ? Vec3.ZERO : new Vec3(deltaMovement.x * 0.6, deltaMovement.y - 0.08, deltaMovement.z * 0.6);
            onGround = landed;
        }
    }
}
