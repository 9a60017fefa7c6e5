// Stand-in for Minecraft's Entity (class_1297), not the real game: position, rotation, velocity, world and riding state.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;

/**
 * Position, rotation, velocity and riding links are plain fields that only change when set, and
 * several calls below take shorter paths than Minecraft's Entity.
 */
public class class_1297 {
    private final UUID uuid;
    private String name;
    protected class_1937 world;
    private double x, y, z;
    private float yaw, pitch, headYaw;
    private class_243 velocity = class_243.field_1353;
    private class_1297 vehicle;
    private final List<class_1297> passengers = new ArrayList<>();
    private final Set<String> commandTags = new HashSet<>();
    private boolean sneaking;
    private boolean onGround = true;
    private boolean removed;
    protected float width = 0.6F, height = 1.8F, eyeHeight = 1.62F;
    /** fallDistance */
    public float field_6017;
    /** velocityModified */
    public boolean field_6037;
    /** velocityDirty */
    public boolean field_6007;
    /** age in ticks */
    public int field_6012;

    public class_1297(class_1937 world, UUID uuid, String name) {
        this.world = world;
        this.uuid = uuid;
        this.name = name;
    }

    /** getUuid */
    public UUID method_5667() {
        return uuid;
    }

    private final class_5819 random = new class_5819();

    /** getRandom */
    public class_5819 method_59922() {
        return random;
    }

    /** getName */
    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    /** getWorld */
    public class_1937 method_37908() {
        return world;
    }

    /** getServer */
    public MinecraftServer method_5682() {
        return world instanceof class_3218 sw ? sw.method_8503() : null;
    }

    /** getPos */
    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    /** getBlockPos */
    public class_2338 method_24515() {
        return class_2338.method_49638(method_19538());
    }

    /** getEyePos */
    public class_243 method_33571() {
        return new class_243(x, y + eyeHeight, z);
    }

    /** setPos */
    public void method_23327(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** refreshPositionAndAngles */
    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_23327(x, y, z);
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /** requestTeleport */
    public void method_5859(double x, double y, double z) {
        method_23327(x, y, z);
    }

    /** getYaw */
    public float method_36454() {
        return yaw;
    }

    /** getPitch */
    public float method_36455() {
        return pitch;
    }

    /** setYaw */
    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    /** setPitch */
    public void method_36457(float pitch) {
        this.pitch = pitch;
    }

    /** setHeadYaw */
    public void method_5847(float headYaw) {
        this.headYaw = headYaw;
    }

    /** getRotationVec: the look direction from yaw and pitch */
    public class_243 method_5828(float tickDelta) {
        // tickDelta is ignored because no previous rotation is kept, unlike Minecraft, which
        // blends previous and current yaw and pitch by it.
        double p = Math.toRadians(pitch), w = Math.toRadians(-yaw);
        return new class_243(Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }

    /** getVelocity */
    public class_243 method_18798() {
        return velocity;
    }

    /** setVelocity */
    public void method_18799(class_243 v) {
        velocity = v;
    }

    /** setVelocity(x, y, z) */
    public void method_18800(double vx, double vy, double vz) {
        velocity = new class_243(vx, vy, vz);
    }

    /** getWidth */
    public float method_17681() {
        return width;
    }

    /** getHeight */
    public float method_17682() {
        return height;
    }

    /** getBoundingBox */
    public class_238 method_5829() {
        return new class_238(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    /** distanceTo */
    public float method_5739(class_1297 o) {
        return (float) method_19538().method_1022(o.method_19538());
    }

    /** isSneaking */
    public boolean method_5715() {
        return sneaking;
    }

    /** setSneaking */
    public void method_5660(boolean s) {
        sneaking = s;
    }

    /** isOnGround */
    public boolean method_24828() {
        return onGround;
    }

    public void setOnGround(boolean g) {
        onGround = g;
    }

    /** getCommandTags */
    public Set<String> method_5752() {
        return commandTags;
    }

    /** isAlive */
    public boolean method_5805() {
        return !removed;
    }

    public void remove() {
        removed = true;
        method_5848();
        for (class_1297 p : new ArrayList<>(passengers)) p.method_5848();
    }

    /** isAttackable: plain entities cannot be attacked */
    public boolean method_5732() {
        // Minecraft's Entity returns true here by default; this stub returns false.
        return false;
    }

    /** canHit: whether a look ray can hit it; plain entities cannot */
    public boolean method_5863() {
        return false;
    }

    /** isSpectator */
    public boolean method_7325() {
        return false;
    }

    /** getPassengerList */
    public List<class_1297> method_5685() {
        return List.copyOf(passengers);
    }

    /** getVehicle */
    public class_1297 method_5854() {
        return vehicle;
    }

    /** hasVehicle */
    public boolean method_5765() {
        return vehicle != null;
    }

    /** startRiding(vehicle, force) */
    public boolean method_5873(class_1297 v, boolean force) {
        // Only a direct loop is refused; Minecraft also walks the whole vehicle chain and asks the
        // vehicle whether it accepts the passenger, which this stub skips.
        if (v == this || v == vehicle || v.vehicle == this) return false;
        method_5848();
        vehicle = v;
        v.passengers.add(this);
        class_243 p = v.method_52538(this);
        method_23327(p.field_1352, p.field_1351, p.field_1350);
        return true;
    }

    /** stopRiding */
    public void method_5848() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    /** getPassengerRidingPos: where a passenger sits (the mod's carry mixin injects at HEAD). */
    public class_243 method_52538(class_1297 passenger) {
        return new class_243(x, y + height, z).method_1019(passenger.method_55668(this));
    }

    /** getVehicleAttachmentPos: the passenger's offset from its seat (the mod's carry mixin injects at HEAD). */
    protected class_243 method_55668(class_1297 vehicle) {
        return class_243.field_1353;
    }

    /** raycast(maxDistance, tickDelta, includeFluids): walks the look ray through the world's blocks. */
    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        class_243 eye = method_33571();
        class_243 dir = method_5828(tickDelta);
        class_2338 last = class_2338.method_49638(eye);
        // Unlike Minecraft's exact shape raycast, this samples the ray every 0.05 blocks, treats
        // any non-air block as a full cube and ignores includeFluids.
        for (double d = 0; d <= maxDistance; d += 0.05) {
            class_243 p = eye.method_1019(dir.method_1021(d));
            class_2338 bp = class_2338.method_49638(p);
            if (!bp.equals(last) && world != null && !world.blockStateAt(bp).isAir()) {
                return new class_3965(p, faceBetween(last, bp), bp, false);
            }
            last = bp;
        }
        class_243 end = eye.method_1019(dir.method_1021(maxDistance));
        return new class_3965(end, class_2350.UP, class_2338.method_49638(end), true);
    }

    private static class_2350 faceBetween(class_2338 from, class_2338 to) {
        if (from.method_10264() > to.method_10264()) return class_2350.UP;
        if (from.method_10264() < to.method_10264()) return class_2350.DOWN;
        if (from.method_10263() < to.method_10263()) return class_2350.WEST;
        if (from.method_10263() > to.method_10263()) return class_2350.EAST;
        return from.method_10260() < to.method_10260() ? class_2350.NORTH : class_2350.SOUTH;
    }

    /** One game tick: age, and a passenger follows its vehicle. */
    public void tick() {
        field_6012++;
        if (vehicle != null) {
            class_243 p = vehicle.method_52538(this);
            method_23327(p.field_1352, p.field_1351, p.field_1350);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + name + "]";
    }
}
