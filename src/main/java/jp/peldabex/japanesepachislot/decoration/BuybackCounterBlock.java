/*
 * A block with no block states or block entity, acting as a plain vanilla block; the class adds
 * only its own codec.
 */
package jp.peldabex.japanesepachislot.decoration;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Buyback counter; decoration only.
 */
public final class BuybackCounterBlock extends Block {
    /**
     * simpleCodec rebuilds the block from its properties alone, through the one-argument
     * constructor below.
     */
    public static final MapCodec<BuybackCounterBlock> CODEC = simpleCodec(BuybackCounterBlock::new);
    public BuybackCounterBlock(BlockBehaviour.Properties properties) { super(properties); }
    @Override protected MapCodec<? extends Block> codec() { return CODEC; }
}
