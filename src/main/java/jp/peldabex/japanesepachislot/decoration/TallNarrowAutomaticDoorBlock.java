/*
 * Overrides both size hooks of AutomaticDoorBlock and registers its own codec, so all other door
 * behaviour is inherited unchanged.
 */
package jp.peldabex.japanesepachislot.decoration;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Two-wide and three-tall automatic door.
 */
public final class TallNarrowAutomaticDoorBlock extends AutomaticDoorBlock {
    public static final MapCodec<TallNarrowAutomaticDoorBlock> CODEC = simpleCodec(TallNarrowAutomaticDoorBlock::new);
    public TallNarrowAutomaticDoorBlock(BlockBehaviour.Properties p) { super(p); }
    @Override public int doorWidth() { return 2; }
    @Override public int doorHeight() { return 3; }
    @Override protected MapCodec<? extends HorizontalDirectionalBlock> codec() { return CODEC; }
}
