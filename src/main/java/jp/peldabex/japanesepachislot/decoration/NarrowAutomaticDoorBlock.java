package jp.peldabex.japanesepachislot.decoration;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Two-wide automatic door; the height keeps the AutomaticDoorBlock default.
 */
public final class NarrowAutomaticDoorBlock extends AutomaticDoorBlock {
    public static final MapCodec<NarrowAutomaticDoorBlock> CODEC = simpleCodec(NarrowAutomaticDoorBlock::new);
    public NarrowAutomaticDoorBlock(BlockBehaviour.Properties p) { super(p); }
    @Override public int doorWidth() { return 2; }
    /**
     * Its own codec, so serialisation rebuilds this two-wide variant rather than the parent door.
     */
    @Override protected MapCodec<? extends HorizontalDirectionalBlock> codec() { return CODEC; }
}
