// Stand-in for Minecraft's Mirror (not the game's code): structure mirroring; LEFT_RIGHT swaps north/south, FRONT_BACK east/west.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE,
    LEFT_RIGHT,
    FRONT_BACK;

    /** The rotation that turns the facing into its mirror image. */
    public Rotation getRotation(Direction facing) {
        Direction.Axis axis = facing.getAxis();
        return (this == LEFT_RIGHT && axis == Direction.Axis.Z) || (this == FRONT_BACK && axis == Direction.Axis.X)
                ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }
}
