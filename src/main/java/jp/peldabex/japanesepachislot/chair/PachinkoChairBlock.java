/*
 * A chair block with a seat shape and a backrest that follows FACING. Right-clicking it on the
 * server creates a ChairSeatEntity at the block centre and mounts the player on it. Leftover empty
 * seats are cleared first, and an occupied seat blocks new ones. When the block is replaced by a
 * different block, every seat in its cell ejects its rider and is removed.
 */
package jp.peldabex.japanesepachislot.chair;

import com.mojang.serialization.MapCodec;

import jp.peldabex.japanesepachislot.JapanesePachislotMod;
import jp.peldabex.japanesepachislot.decoration.CounterDecorationBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class PachinkoChairBlock extends CounterDecorationBlock {
    public static final MapCodec<PachinkoChairBlock> CODEC = simpleCodec(PachinkoChairBlock::new);

    public PachinkoChairBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Sizes are in sixteenths of a block: an 8x8 base 1 high, a 3x3 post up to 6, and a 12x12
        // seat pad from 6 to 8.
        VoxelShape seat = Shapes.or(
                Block.box(4, 0, 4, 12, 1, 12),
                Block.box(6.5, 1, 6.5, 9.5, 6, 9.5),
                Block.box(2, 6, 2, 14, 8, 14)
        );
        // The backrest is 2 thick, runs from 8 to 16 and sits on the side opposite FACING; for
        // NORTH it is at z 12 to 14. WEST takes the default branch.
        VoxelShape back = switch (state.getValue(FACING)) {
            case NORTH -> Block.box(2, 8, 12, 14, 16, 14);
            case SOUTH -> Block.box(2, 8, 2, 14, 16, 4);
            case EAST -> Block.box(2, 8, 2, 4, 16, 14);
            default -> Block.box(12, 8, 2, 14, 16, 14);
        };
        return Shapes.or(seat, back);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Spectators and players already riding something are passed on.
        if (player.isSpectator() || player.isPassenger()) return InteractionResult.PASS;
        // The client only reports success; the server does the seating work.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // A squared distance of 64 limits use to 8 blocks from the block centre.
        if (!level.mayInteract(player, pos) || player.distanceToSqr(Vec3.atCenterOf(pos)) > 64) return InteractionResult.FAIL;
        // An occupied seat in this block's cell stops the action; any empty leftover seats are
        // discarded so only one seat is ever used.
        for (ChairSeatEntity seat : level.getEntitiesOfClass(ChairSeatEntity.class, new AABB(pos))) {
            if (!seat.getPassengers().isEmpty()) return InteractionResult.CONSUME;
            seat.discard();
        }
        ChairSeatEntity seat = new ChairSeatEntity(JapanesePachislotMod.CHAIR_SEAT.get(), level);
        // Centred at half height; with the seat's zero attachment point, the player sits at y +
        // 0.5.
        seat.setPos(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
        seat.setYRot(state.getValue(FACING).toYRot());
        // If the spawn fails nothing else happens. If mounting fails, the new seat is removed so
        // it does not linger empty.
        if (level.addFreshEntity(seat)) {
            if (player.startRiding(seat)) {
                // Turns the player's body and head the same way the chair faces.
                player.setYRot(seat.getYRot());
                player.setYHeadRot(seat.getYRot());
            } else {
                seat.discard();
            }
        }
        return InteractionResult.CONSUME;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Runs only on the server, and only when the block turns into a different block, not when
        // only its state changes.
        if (!state.is(newState.getBlock()) && !level.isClientSide()) {
            for (ChairSeatEntity seat : level.getEntitiesOfClass(ChairSeatEntity.class, new AABB(pos))) {
                seat.ejectPassengers();
                seat.discard();
            }
        }
        super.onRemove(state, level, pos, newState, moved);
    }
}
