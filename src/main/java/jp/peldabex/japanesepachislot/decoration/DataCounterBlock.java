package jp.peldabex.japanesepachislot.decoration;

import com.mojang.serialization.MapCodec;

import jp.peldabex.japanesepachislot.JapanesePachislotMod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import org.jetbrains.annotations.Nullable;

/**
 * Data counter that sits on top of a slot machine. It keeps the default use, so the triangle
 * flags and the counter remote reach their own useOn.
 */
public final class DataCounterBlock extends CounterDecorationBlock implements EntityBlock {
    public static final MapCodec<DataCounterBlock> CODEC = simpleCodec(DataCounterBlock::new);
    /**
     * Triangle flag: 0 none, 1 new machine, 2 recommended.
     */
    public static final IntegerProperty FLAG = IntegerProperty.create("flag", 0, 2);

    public DataCounterBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(FLAG, 0));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, FLAG);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DataCounterBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level world, BlockState blockState, BlockEntityType<T> type) {
        // The counter reads the machine only on the server and syncs what it read to clients.
        return world.isClientSide() || type != JapanesePachislotMod.DATA_COUNTER_BLOCK_ENTITY.get() ? null
                : (level, pos, state, entity) -> ((DataCounterBlockEntity) entity).serverTick();
    }
}
