package jp.peldabex.japanesepachislot.decoration;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Neon letter of パチンコ; collision and light are set in its registration.
 */
public final class NeonLetterBlock extends Block {
    public static final MapCodec<NeonLetterBlock> CODEC = simpleCodec(NeonLetterBlock::new);
    public NeonLetterBlock(BlockBehaviour.Properties properties) { super(properties); }
    @Override protected MapCodec<? extends Block> codec() { return CODEC; }
}
