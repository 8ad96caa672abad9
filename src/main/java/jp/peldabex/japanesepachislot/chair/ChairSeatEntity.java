/*
 * A seat entity that carries at most one player at a chair block. It has no physics, gravity,
 * synced data or saved fields. On each server tick it removes itself once it is empty or once the
 * block at its position is no longer a PachinkoChairBlock. When the rider gets off, it picks a
 * free spot with a solid floor beside the chair.
 */
package jp.peldabex.japanesepachislot.chair;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ChairSeatEntity extends Entity {
    public ChairSeatEntity(EntityType<? extends ChairSeatEntity> type, Level level) {
        super(type, level);
        // With no physics and no gravity the seat stays exactly where PachinkoChairBlock placed
        // it.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // Accepts only players, and only while the seat is empty, so there is never more than one
        // rider.
        return passenger instanceof Player && getPassengers().isEmpty();
    }

    @Override
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        // A zero attachment point puts the rider at the seat's own position, the block centre at
        // half height.
        return Vec3.ZERO;
    }

    @Override
    public void tick() {
        super.tick();
        // Velocity is cleared every tick so nothing can push the seat away.
        this.setDeltaMovement(Vec3.ZERO);
        // Server-side cleanup: an empty seat, or one whose chair block was replaced, ejects any
        // rider and removes itself.
        if (!level().isClientSide() && (getPassengers().isEmpty() || !(level().getBlockState(blockPosition()).getBlock() instanceof PachinkoChairBlock))) {
            this.ejectPassengers();
            this.discard();
        }
    }

    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        BlockPos pos = blockPosition();
        // Checks the four horizontal neighbours in order and takes the first where a standing
        // player's box is free of collisions and the block below has a non-empty collision shape.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            Vec3 candidate = Vec3.atBottomCenterOf(pos.relative(direction));
            AABB bounds = passenger.getDimensions(Pose.STANDING).makeBoundingBox(candidate);
            if (level().noCollision(passenger, bounds) && !level().getBlockState(pos.relative(direction).below()).getCollisionShape(level(), pos.relative(direction).below()).isEmpty()) {
                return candidate;
            }
        }
        // If no side fits, the rider is placed on top of the chair block.
        return Vec3.atBottomCenterOf(pos.above());
    }
}
