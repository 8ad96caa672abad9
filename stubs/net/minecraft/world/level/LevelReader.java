// Stand-in for Minecraft's LevelReader (not the game's code): a BlockGetter that knows its side and extent.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockGetter {
    boolean isClientSide();

    boolean hasChunkAt(BlockPos pos);

    int getMaxBuildHeight();

    int getMinBuildHeight();
}
