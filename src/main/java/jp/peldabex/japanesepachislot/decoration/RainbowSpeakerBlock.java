/*
 * Defines a speaker block that can face eight directions in 45-degree steps, stored in ROTATION.
 * The starting facing comes from the placer's yaw, and rotation and mirroring keep it in step with
 * structures. Even values get a square pillar and odd, diagonal values a stepped diamond of the
 * same size. On the client, each speaker's block entity is ticked through SpeakerAudio.tick, while
 * the server gets no ticker.
 */
package jp.peldabex.japanesepachislot.decoration;

import com.mojang.serialization.MapCodec;

import jp.peldabex.japanesepachislot.JapanesePachislotMod;
import jp.peldabex.japanesepachislot.client.SpeakerAudio;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class RainbowSpeakerBlock extends BaseEntityBlock {
    public static final MapCodec<RainbowSpeakerBlock> CODEC = simpleCodec(RainbowSpeakerBlock::new);
    /**
     * Each step is 45 degrees, so even values are the four axis facings and odd values the
     * diagonals.
     */
    public static final IntegerProperty ROTATION = IntegerProperty.create("rotation", 0, 7);

    public RainbowSpeakerBlock(Properties p) { super(p); registerDefaultState(stateDefinition.any().setValue(ROTATION, 0)); }
    @Override protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(ROTATION); }
    /**
     * Rounds yaw to the nearest 45-degree step and wraps negatives. For example, 100 gives
     * round(2.22) = 2, and -30 gives round(-0.67) = -1, which floorMod turns into 7.
     */
    public static int facingPlayer(float yaw) { return Math.floorMod(Math.round(yaw / 45.0F), 8); }
    @Override public BlockState getStateForPlacement(BlockPlaceContext ctx) { return defaultBlockState().setValue(ROTATION, facingPlayer(ctx.getRotation())); }

    @Override protected BlockState rotate(BlockState state, Rotation rotation) {
        // A quarter turn is two steps. For example, 7 turned CLOCKWISE_90 gives (7 + 2) % 8 = 1.
        return state.setValue(ROTATION, (state.getValue(ROTATION) + switch (rotation) { case CLOCKWISE_90 -> 2; case CLOCKWISE_180 -> 4; case COUNTERCLOCKWISE_90 -> 6; default -> 0; }) % 8);
    }

    @Override protected BlockState mirror(BlockState state, Mirror mirror) {
        int value = state.getValue(ROTATION);
        // LEFT_RIGHT maps v to 4 - v, so 1 becomes 3 and 0 becomes 4. FRONT_BACK maps v to -v, so
        // 2 becomes 6 and 0 stays 0.
        return state.setValue(ROTATION, switch (mirror) { case LEFT_RIGHT -> Math.floorMod(4 - value, 8); case FRONT_BACK -> Math.floorMod(-value, 8); default -> value; });
    }

    // Diagonal rotations get a shape stepped in 1/16 columns approximating a square turned by 45 degrees.
    @Override protected VoxelShape getShape(BlockState state, BlockGetter getter, BlockPos pos, CollisionContext context) {
        VoxelShape shape = Shapes.empty();
        // Axis facings use an 8-pixel square centred in the block, running the full height.
        if (state.getValue(ROTATION) % 2 == 0) return Block.box(4, 0, 4, 12, 16, 12);
        for (int i = 0; i < 16; i++) {
            // sqrt(0.125), about 0.354, is half the diagonal of that 0.5-wide square, so the
            // diamond matches its size. Edge columns get a negative half-width; column 0 has x =
            // -0.469 and is skipped, so only columns 2 to 13 add boxes.
            double x = (i + 0.5) / 16 - 0.5, half = Math.sqrt(.125) - Math.abs(x);
            if (half > 0) shape = Shapes.or(shape, Shapes.box(i / 16.0, 0, .5 - half, (i + 1) / 16.0, 1, .5 + half));
        }
        return shape;
    }

    @Override protected RenderShape getRenderShape(BlockState state) { return RenderShape.ENTITYBLOCK_ANIMATED; }
    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new RainbowSpeakerBlockEntity(pos, state); }
    @Override public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker exists only on the client, because SpeakerAudio is called from the client
        // package; on the server, returning null means no ticking.
        return level.isClientSide ? createTickerHelper(type, JapanesePachislotMod.RAINBOW_SPEAKER_ENTITY.get(), (l, p, s, be) -> SpeakerAudio.tick(be)) : null;
    }
}
