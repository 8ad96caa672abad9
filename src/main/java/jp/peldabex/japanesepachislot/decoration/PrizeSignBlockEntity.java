/*
 * Gives a prize sign a block entity of the registered PRIZE_SIGN_ENTITY type; it adds no data or
 * behaviour to the base class.
 */
package jp.peldabex.japanesepachislot.decoration;

import jp.peldabex.japanesepachislot.JapanesePachislotMod;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class PrizeSignBlockEntity extends BlockEntity {
    public PrizeSignBlockEntity(BlockPos pos, BlockState state) { super(JapanesePachislotMod.PRIZE_SIGN_ENTITY.get(), pos, state); }
}
