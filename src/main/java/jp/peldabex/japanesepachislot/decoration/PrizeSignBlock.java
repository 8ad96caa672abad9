package jp.peldabex.japanesepachislot.decoration;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Wall sign width blocks wide, drawn entirely by PrizeSignRenderer. It extends left from its own
 * block, and its front faces FACING.
 */
public final class PrizeSignBlock extends HorizontalDirectionalBlock implements EntityBlock {
    /**
     * The width is part of the codec, so each size rebuilds as itself.
     */
    public static final MapCodec<PrizeSignBlock> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            propertiesCodec(), Codec.INT.fieldOf("width").forGetter(block -> block.width)).apply(instance, PrizeSignBlock::new));
    /** Width in blocks; it also selects the texture prize_sign_<width>.png. */
    public final int width;

    public PrizeSignBlock(BlockBehaviour.Properties properties, int width) {
        super(properties);
        this.width = width;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override protected MapCodec<? extends HorizontalDirectionalBlock> codec() { return CODEC; }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING); }
    /** Front faces the placer, so the back rests against the wall being looked at. */
    @Override public BlockState getStateForPlacement(BlockPlaceContext ctx) { return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite()); }

    /**
     * The outline is the 1/16 slab against the back of the block, opposite FACING.
     */
    @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return switch (state.getValue(FACING)) {
            case SOUTH -> Block.box(0, 0, 0, 16, 16, 1);
            case EAST -> Block.box(0, 0, 0, 1, 16, 16);
            case WEST -> Block.box(15, 0, 0, 16, 16, 16);
            default -> Block.box(0, 0, 15, 16, 16, 16);
        };
    }

    /** The renderer draws the whole sign, so no block model is drawn under it. */
    @Override protected RenderShape getRenderShape(BlockState state) { return RenderShape.ENTITYBLOCK_ANIMATED; }
    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new PrizeSignBlockEntity(pos, state); }
}
