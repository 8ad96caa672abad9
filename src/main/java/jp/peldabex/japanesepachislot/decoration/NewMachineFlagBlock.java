package jp.peldabex.japanesepachislot.decoration;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import org.jetbrains.annotations.Nullable;

/**
 * Banner flag three cells tall. PART 0 is the base; parts 1 and 2 stand above it. The cells are
 * placed and removed together, and only the base drops an item.
 */
public class NewMachineFlagBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<NewMachineFlagBlock> CODEC = simpleCodec(NewMachineFlagBlock::new);
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, 2);
    private static final int CELLS = 3;

    public NewMachineFlagBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(PART, 0));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PART);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // The top cell must fall below the build limit, and every upper cell must be replaceable.
        if (pos.getY() + CELLS - 1 >= level.getMaxBuildHeight()) {
            return null;
        }
        for (int part = 1; part < CELLS; part++) {
            if (!level.getBlockState(pos.above(part)).canBeReplaced(context)) {
                return null;
            }
        }
        // Front faces the placer.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Part 0 is the block being placed; the server fills in the cells above it.
        if (!level.isClientSide()) {
            for (int part = 1; part < CELLS; part++) {
                level.setBlock(pos.above(part), state.setValue(PART, part), Block.UPDATE_ALL);
            }
        }
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // In creative mode, breaking an upper cell removes the base without drops; the removal
        // chain then clears the rest.
        if (!level.isClientSide() && player.isCreative() && state.getValue(PART) != 0) {
            BlockPos base = pos.below(state.getValue(PART));
            if (level.getBlockState(base).is(this)) {
                level.destroyBlock(base, false, player);
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moved) {
        if (!state.is(next.getBlock()) && !level.isClientSide()) {
            BlockPos base = pos.below(state.getValue(PART));
            Direction facing = state.getValue(FACING);
            // Only cells of this flag are removed. The base drops the item; the others go
            // silently.
            for (int part = CELLS - 1; part >= 0; part--) {
                BlockPos cell = base.above(part);
                BlockState other = level.getBlockState(cell);
                if (!cell.equals(pos) && other.is(this) && other.getValue(PART) == part && other.getValue(FACING) == facing) {
                    if (part == 0) {
                        level.destroyBlock(cell, true);
                    } else {
                        level.removeBlock(cell, false);
                    }
                }
            }
        }
        super.onRemove(state, level, pos, next, moved);
    }
}
