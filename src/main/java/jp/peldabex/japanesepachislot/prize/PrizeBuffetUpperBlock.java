/*
 * Behaves as the buffet block but reports isUpperTier as true, which switches the stepped outline
 * to the taller clamped height formula. It has its own codec so it serializes as its own type.
 */
package jp.peldabex.japanesepachislot.prize;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Upper buffet tier. */
public final class PrizeBuffetUpperBlock extends PrizeBuffetBlock {
    public static final MapCodec<PrizeBuffetUpperBlock> CODEC = simpleCodec(PrizeBuffetUpperBlock::new);

    public PrizeBuffetUpperBlock(BlockBehaviour.Properties properties) { super(properties); }
    @Override public boolean isUpperTier() { return true; }
    @Override protected MapCodec<? extends HorizontalDirectionalBlock> codec() { return CODEC; }
}
