/*
 * Gives counter decorations a horizontal FACING state that defaults to NORTH and, on placement,
 * turns the front toward the placer.
 */
package jp.peldabex.japanesepachislot.decoration;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/**
 * Base of the counter blocks: adds FACING, with the front facing the placer. Subclasses supply
 * their own codec and shape.
 */
public abstract class CounterDecorationBlock extends HorizontalDirectionalBlock {
    protected CounterDecorationBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // A subclass that overrides this without calling super must add FACING itself, as
        // DataCounterBlock does.
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The placer's look is reversed: a player looking north places a block facing south,
        // toward them.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }
}
