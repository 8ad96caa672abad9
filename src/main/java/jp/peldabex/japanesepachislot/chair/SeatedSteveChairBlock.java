/*
 * A decoration block that defines only its codec and its collision and outline shape. The shape is
 * a full-width body with a centred head box on top, and it reaches above its own block space.
 */
package jp.peldabex.japanesepachislot.chair;

import com.mojang.serialization.MapCodec;

import jp.peldabex.japanesepachislot.decoration.CounterDecorationBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class SeatedSteveChairBlock extends CounterDecorationBlock {
    public static final MapCodec<SeatedSteveChairBlock> CODEC = simpleCodec(SeatedSteveChairBlock::new);

    public SeatedSteveChairBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The shape is the same for every FACING. In sixteenths, the body is 22.4 tall (1.4
        // blocks) and the 7.2-wide head, from 4.4 to 11.6, tops out at 29.6 (1.85 blocks).
        return Shapes.or(
                Block.box(0, 0, 0, 16, 22.4, 16),
                Block.box(4.4, 22.4, 4.4, 11.6, 29.6, 11.6)
        );
    }
}
