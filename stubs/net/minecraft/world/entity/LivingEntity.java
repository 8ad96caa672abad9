// Stand-in for Minecraft's LivingEntity (not the game's code): head rotation and getting off a vehicle.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private float yHeadRot;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    /** Gets off and stands where the vehicle says. */
    @Override
    public void stopRiding() {
        Entity vehicle = getVehicle();
        super.stopRiding();
        if (vehicle != null && !isRemoved()) {
            Vec3 spot = vehicle.getDismountLocationForPassenger(this);
            setPos(spot.x, spot.y, spot.z);
        }
    }
}
