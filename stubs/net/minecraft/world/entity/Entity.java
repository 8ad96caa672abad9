// Stand-in for Minecraft's Entity (not the game's code): position, riding, removal and the overridable entity hooks.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    private Level level;
    protected UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    public boolean noPhysics;
    private boolean noGravity;
    private boolean shiftKeyDown;
    private boolean removed;
    private final List<Entity> passengers = new ArrayList<>();
    @Nullable private Entity vehicle;
    protected final SynchedEntityData entityData;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        // Only the subclass's entries are defined here. Minecraft's Entity first defines its own
        // shared entries, such as flags, air supply and custom name, so noGravity and shiftKeyDown
        // are plain fields in this stub.
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Component getName() {
        // This always gives the type's registry id as literal text. Minecraft gives the custom
        // name if one is set, and otherwise the type's translated name.
        return Component.literal(type.toString());
    }

    // ---- position and movement

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double getEyeY() {
        return y + getDimensions(Pose.STANDING).eyeHeight();
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        // Moving riders here is a stub choice; Minecraft's setPos does not reposition passengers.
        for (Entity passenger : passengers) positionRider(passenger);
    }

    public void setPos(Vec3 position) {
        setPos(position.x, position.y, position.z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    /** The horizontal direction of the yaw: 0 south, 90 west, 180 north, 270 east. */
    public Direction getDirection() {
        int quarter = Math.floorMod((int) Math.floor(yRot / 90.0 + 0.5), 4);
        return switch (quarter) {
            case 0 -> Direction.SOUTH;
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public EntityDimensions getDimensions(Pose pose) {
        return type.getDimensions();
    }

    public AABB getBoundingBox() {
        return getDimensions(Pose.STANDING).makeBoundingBox(x, y, z);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 position) {
        return distanceToSqr(position.x, position.y, position.z);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.x, other.y, other.z);
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    // ---- flags

    public boolean isAlive() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    /** Removes the entity from the world; the level drops removed entities. */
    public void discard() {
        remove();
    }

    public void remove() {
        if (removed) return;
        removed = true;
        ejectPassengers();
        if (vehicle != null) stopRiding();
    }

    // ---- riding

    public List<Entity> getPassengers() {
        return Collections.unmodifiableList(new ArrayList<>(passengers));
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    @Nullable
    public Entity getVehicle() {
        return vehicle;
    }

    public boolean startRiding(Entity vehicle) {
        return startRiding(vehicle, false);
    }

    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == this || vehicle == this.vehicle || vehicle.removed || removed) return false;
        for (Entity v = vehicle.vehicle; v != null; v = v.vehicle) {
            if (v == this) return false;
        }
        if (!force && !vehicle.canAddPassenger(this)) return false;
        if (isPassenger()) stopRiding();
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        return true;
    }

    public void stopRiding() {
        Entity old = vehicle;
        if (old == null) return;
        vehicle = null;
        old.removePassenger(this);
    }

    public void ejectPassengers() {
        for (Entity passenger : new ArrayList<>(passengers)) passenger.stopRiding();
    }

    protected void addPassenger(Entity passenger) {
        passengers.add(passenger);
        positionRider(passenger);
    }

    protected void removePassenger(Entity passenger) {
        passengers.remove(passenger);
    }

    protected boolean canAddPassenger(Entity passenger) {
        return passengers.isEmpty();
    }

    protected void positionRider(Entity passenger) {
        Vec3 point = getPassengerAttachmentPoint(passenger, getDimensions(Pose.STANDING), 1.0F);
        passenger.setPos(x + point.x, y + point.y, z + point.z);
    }

    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        return new Vec3(0.0, dimensions.height() * scale, 0.0);
    }

    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        return new Vec3(x, getBoundingBox().maxY, z);
    }

    // ---- ticking

    /** One game tick: riders follow, a rider of a removed vehicle gets off. */
    public void tick() {
        // Only riding is handled here. Minecraft's tick runs baseTick, which covers fire, water,
        // portals, freezing and the like, and none of that happens in this stub.
        if (vehicle != null && vehicle.isRemoved()) stopRiding();
        for (Entity passenger : passengers) positionRider(passenger);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getName().getString() + " at " + x + "," + y + "," + z + "]";
    }
}
