/*
 * A plain block with no state or block entity; beyond Block it adds only a codec, so its behaviour
 * comes from the properties it is built with.
 */
package jp.peldabex.japanesepachislot.decoration;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Ceiling light; the light level is set in its registration.
 */
public final class FluorescentLightBlock extends Block {
    public static final MapCodec<FluorescentLightBlock> CODEC = simpleCodec(FluorescentLightBlock::new);
    public FluorescentLightBlock(BlockBehaviour.Properties properties) { super(properties); }
    /**
     * Returning this class's codec lets the block be rebuilt as itself rather than as a generic
     * Block.
     */
    @Override protected MapCodec<? extends Block> codec() { return CODEC; }
}
