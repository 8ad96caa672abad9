/*
 * An AutomaticDoorBlock that only overrides the door height, returning three, and registers its
 * own codec; its width and all other behaviour come from the parent door.
 */
package jp.peldabex.japanesepachislot.decoration;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class TallAutomaticDoorBlock extends AutomaticDoorBlock {
    public static final MapCodec<TallAutomaticDoorBlock> CODEC = simpleCodec(TallAutomaticDoorBlock::new);
    public TallAutomaticDoorBlock(BlockBehaviour.Properties p) { super(p); }
    @Override public int doorHeight() { return 3; }
    @Override protected MapCodec<? extends HorizontalDirectionalBlock> codec() { return CODEC; }
}
