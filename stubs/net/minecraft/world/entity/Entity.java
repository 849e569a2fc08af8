// Stand-in for Minecraft 1.20.1's Entity: position, box, look, UUID and id, persistent data, riding,
// motion and capabilities, under the SRG and Mojang names the mod calls.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

public class Entity {
    private static int nextId = 1;
    private final int id = nextId++;
    private UUID uuid = UUID.randomUUID();
    private final EntityType<?> type;
    protected Level level;
    private Vec3 position = Vec3.ZERO;
    private Vec3 motion = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private final CompoundTag data = new CompoundTag();
    private final Map<Capability<?>, Object> capabilities = new HashMap<>();
    private Entity vehicle;
    protected boolean removed;
    public boolean hasImpulse;
    public float fallDistance;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public void tick() {}

    public UUID m_20148_() {
        return uuid;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public String m_20149_() {
        return uuid.toString();
    }

    public String getStringUUID() {
        return m_20149_();
    }

    public int m_19879_() {
        return id;
    }

    public int getId() {
        return id;
    }

    public Level m_9236_() {
        return level;
    }

    public Level level() {
        return level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public CompoundTag getPersistentData() {
        return data;
    }

    public double m_20185_() {
        return position.x;
    }

    public double m_20186_() {
        return position.y;
    }

    public double m_20189_() {
        return position.z;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public Vec3 m_20182_() {
        return position;
    }

    public Vec3 position() {
        return position;
    }

    /**
     * Ignores the partial tick and returns the current position, where Minecraft blends the
     * previous and current positions.
     */
    public Vec3 m_20318_(float partial) {
        return position;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    /**
     * A fixed 1.8 for every entity, where Minecraft takes the height from the entity's dimensions;
     * the box below is likewise always 0.6 wide.
     */
    public float m_20206_() {
        return 1.8f;
    }

    public float getBbHeight() {
        return m_20206_();
    }

    public AABB m_20191_() {
        return new AABB(position.x - 0.3, position.y, position.z - 0.3,
                position.x + 0.3, position.y + m_20206_(), position.z + 0.3);
    }

    public AABB getBoundingBox() {
        return m_20191_();
    }

    public double m_20280_(Entity other) {
        Vec3 d = position.subtract(other.position);
        return d.dot(d);
    }

    public double distanceToSqr(Entity other) {
        return m_20280_(other);
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(m_20280_(other));
    }

    public boolean m_6084_() {
        return !removed;
    }

    public boolean isAlive() {
        return m_6084_();
    }

    public boolean isRemoved() {
        return removed;
    }

    /**
     * Only sets the flag, where Minecraft also takes the entity out of its level; it stays in the
     * list, but level queries skip it through m_6084_.
     */
    public void discard() {
        removed = true;
    }

    public boolean m_5833_() {
        return false;
    }

    public boolean isSpectator() {
        return m_5833_();
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public Vec3 getEyePosition() {
        return position.add(0, m_20206_() * 0.85, 0);
    }

    /**
     * Uses the current rotation and ignores the partial tick, where Minecraft blends the previous
     * and current pitch.
     */
    public Vec3 getViewVector(float partial) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public Vec3 getDeltaMovement() {
        return motion;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.motion = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public Entity getVehicle() {
        return vehicle;
    }

    /**
     * Always succeeds and ignores force; Minecraft can refuse, and also adds the rider to the
     * vehicle's passengers.
     */
    public boolean startRiding(Entity vehicle, boolean force) {
        this.vehicle = vehicle;
        return true;
    }

    public void stopRiding() {
        vehicle = null;
    }

    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(this);
    }

    public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
        return LazyOptional.of(capability.cast(capabilities.get(capability)));
    }

    /** What Forge's AttachCapabilitiesEvent does for the mod that owns the capability. */
    public <T> void attach(Capability<T> capability, T value) {
        capabilities.put(capability, value);
    }
}
