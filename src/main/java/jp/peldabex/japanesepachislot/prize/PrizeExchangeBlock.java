/*
 * Horizontal block that owns a PrizeExchangeBlockEntity and drives it. Placement turns the front
 * toward the placer. A server-side right-click takes the entity's per-player lock and then opens
 * its menu. A server-only ticker calls the entity's serverTick each tick, and real removal drops
 * the entity's physical contents. The lock taken in useWithoutItem is given back here only when
 * the menu fails to open; otherwise it stays held after the method returns.
 */
package jp.peldabex.japanesepachislot.prize;

import com.mojang.serialization.MapCodec;

import jp.peldabex.japanesepachislot.JapanesePachislotMod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Prize exchange machine. The buffet blocks extend it and hold the same block entity.
 */
public class PrizeExchangeBlock extends HorizontalDirectionalBlock implements EntityBlock {
    /**
     * The codec rebuilds the block from its properties alone; FACING lives in the block state, not
     * in the codec.
     */
    public static final MapCodec<PrizeExchangeBlock> CODEC = simpleCodec(PrizeExchangeBlock::new);

    public PrizeExchangeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default faces north; getStateForPlacement replaces it for placed blocks.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING has to be registered here, or setValue(FACING) in the constructor would throw for
        // an unknown property.
        builder.add(FACING);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // Front faces the placer.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moved) {
        // The contents drop before super.onRemove takes the block entity away.
        if (!state.is(next.getBlock()) && !level.isClientSide()
                && level.getBlockEntity(pos) instanceof PrizeExchangeBlockEntity machine) {
            // Skipped when the new state is the same block, such as a facing change, so a state
            // update does not spill the contents; client-side removals do nothing here.
            machine.dropPhysicalContents();
        }
        super.onRemove(state, level, pos, next, moved);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Server only; spectators get no menu. The maintenance key reaches its admin view by
        // sneaking.
        if (player instanceof ServerPlayer sp && !sp.isSpectator()
                && level.getBlockEntity(pos) instanceof PrizeExchangeBlockEntity machine) {
            // tryAcquire fails while another player holds the machine.
            if (!machine.tryAcquire(sp.getUUID())) {
                // The true flag shows the denial on the action bar; CONSUME ends handling of the
                // click without opening anything.
                sp.displayClientMessage(Component.translatable("message.japanese_pachislot.exchange_in_use"), true);
                return InteractionResult.CONSUME;
            }
            // The client menu reads exactly one BlockPos. No menu opened means no lock kept.
            if (sp.openMenu(machine, buffer -> buffer.writeBlockPos(pos)).isEmpty()) {
                machine.release(sp.getUUID());
            }
        }
        // On the client this returns SUCCESS, so the arm swings; on the server it returns CONSUME.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Every state of this block gets an entity, and subclasses inherit this, so they hold the
        // same type.
        return new PrizeExchangeBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level world, BlockState blockState, BlockEntityType<T> type) {
        // No ticker on the client, and none for any other block entity type; that type check is
        // what makes the cast in the lambda hold.
        return world.isClientSide() || type != JapanesePachislotMod.PRIZE_EXCHANGE_BLOCK_ENTITY.get() ? null
                : (level, pos, state, entity) -> ((PrizeExchangeBlockEntity) entity).serverTick();
    }
}
