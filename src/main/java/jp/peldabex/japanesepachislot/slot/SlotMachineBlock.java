package jp.peldabex.japanesepachislot.slot;

import com.mojang.serialization.MapCodec;

import jp.peldabex.japanesepachislot.JapanesePachislotMod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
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
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Two-block-tall slot machine. The lower half holds the block entity; the upper half is the same
 * block with HALF=UPPER.
 */
public final class SlotMachineBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final MapCodec<SlotMachineBlock> CODEC = simpleCodec(SlotMachineBlock::new);
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;

    public SlotMachineBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(HALF, DoubleBlockHalf.LOWER));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, HALF);
    }

    /**
     * Maps the upper half to the lower one. Any other block's position, the lower half included,
     * comes back unchanged, so callers may pass whatever was clicked.
     */
    public static BlockPos basePos(BlockState state, BlockPos pos) {
        return state.getBlock() instanceof SlotMachineBlock && state.getValue(HALF) == DoubleBlockHalf.UPPER ? pos.below() : pos;
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos pos = context.getClickedPos();
        // The upper half needs a replaceable cell below the build limit.
        if (pos.getY() + 1 >= context.getLevel().getMaxBuildHeight()
                || !context.getLevel().getBlockState(pos.above()).canBeReplaced(context)) {
            return null;
        }
        // Front faces the placer.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        if (level.isClientSide()) return;
        level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
        // A new machine draws its setting from the placement lottery.
        if (level.getBlockEntity(pos) instanceof SlotMachineBlockEntity machine) {
            machine.setSetting(PlacementSettingLottery.settingForRoll(level.getRandom().nextInt(100)));
        }
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // In creative mode, breaking the upper half removes the lower one without drops.
        if (!level.isClientSide() && player.isCreative() && state.getValue(HALF) == DoubleBlockHalf.UPPER
                && level.getBlockState(pos.below()).is(this)) {
            level.destroyBlock(pos.below(), false, player);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moved) {
        if (!state.is(next.getBlock()) && !level.isClientSide()) {
            boolean lower = state.getValue(HALF) == DoubleBlockHalf.LOWER;
            if (lower && level.getBlockEntity(pos) instanceof SlotMachineBlockEntity machine) {
                machine.stopBonusMusicOnRemoval();
            }
            // The other half goes too, only if it belongs to this machine. Only the lower half
            // drops an item.
            BlockPos other = lower ? pos.above() : pos.below();
            BlockState otherState = level.getBlockState(other);
            if (otherState.is(this) && otherState.getValue(HALF) != state.getValue(HALF)
                    && otherState.getValue(FACING) == state.getValue(FACING)) {
                if (lower) {
                    level.removeBlock(other, false);
                } else {
                    level.destroyBlock(other, true);
                }
            }
        }
        super.onRemove(state, level, pos, next, moved);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        BlockPos base = basePos(state, pos);
        // Server only; spectators get no menu. The maintenance key reaches its own use by
        // sneaking.
        if (player instanceof ServerPlayer sp && !sp.isSpectator()
                && level.getBlockEntity(base) instanceof SlotMachineBlockEntity machine) {
            if (!machine.tryAcquirePlayer(sp.getUUID())) {
                sp.displayClientMessage(Component.translatable("message.japanese_pachislot.machine_in_use"), true);
                return InteractionResult.CONSUME;
            }
            // The client menu reads exactly one BlockPos. No menu opened means no lock kept.
            if (sp.openMenu(machine, buffer -> buffer.writeBlockPos(base)).isEmpty()) {
                machine.releasePlayer(sp.getUUID());
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Only the lower half holds the block entity.
        return state.getValue(HALF) == DoubleBlockHalf.LOWER ? new SlotMachineBlockEntity(pos, state) : null;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level world, BlockState blockState, BlockEntityType<T> type) {
        return world.isClientSide() || type != JapanesePachislotMod.SLOT_MACHINE_BLOCK_ENTITY.get() ? null
                : (level, pos, state, entity) -> ((SlotMachineBlockEntity) entity).serverTick();
    }
}
