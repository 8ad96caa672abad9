/*
 * Keeps a stack of up to twelve dollar boxes in one block position. The medal count of each box is
 * held by PlacedDollarBoxEntity, and LAYERS mirrors how many boxes there are so that the shape can
 * grow with the stack. Placing the block turns its front toward the player and starts the stack
 * with the item's medal count. Using it with an empty main hand moves the top box back into the
 * player's inventory. Breaking it drops one dollar box item per stored box.
 */
package jp.peldabex.japanesepachislot.decoration;

import com.mojang.serialization.MapCodec;

import java.util.List;

import jp.peldabex.japanesepachislot.item.DollarBoxItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Stack of placed dollar boxes. The entity stores the box medal counts.
 */
public final class PlacedDollarBoxBlock extends BaseEntityBlock {
    public static final MapCodec<PlacedDollarBoxBlock> CODEC = simpleCodec(PlacedDollarBoxBlock::new);
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    /**
     * The range 1 to 12 matches the entity, which holds at most twelve boxes and writes max(1,
     * size) here, so an empty list never asks for layer 0.
     */
    public static final IntegerProperty LAYERS = IntegerProperty.create("layers", 1, 12);

    public PlacedDollarBoxBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(LAYERS, 1));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LAYERS);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The opposite of the player's horizontal direction, so the front of the stack faces
        // whoever placed it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // The block model is not drawn; the stack's look comes from whatever renders the block
        // entity.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PlacedDollarBoxEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // initialize discards any earlier list and stores the item's count, clamped to
        // 0..CAPACITY, as the single bottom box.
        if (level.getBlockEntity(pos) instanceof PlacedDollarBoxEntity be) be.initialize(DollarBoxItem.getMedalCount(stack));
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder builder) {
        BlockEntity be = builder.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
        // Drops come only from the entity list; if the loot context has no such entity, the block
        // drops nothing.
        return be instanceof PlacedDollarBoxEntity boxes ? boxes.drops() : List.of();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Any item in the main hand returns PASS, so only a bare hand takes a box.
        if (!player.getMainHandItem().isEmpty()) return InteractionResult.PASS;
        if (!player.mayBuild() || !level.mayInteract(player, pos)) return InteractionResult.FAIL;
        if (!(level.getBlockEntity(pos) instanceof PlacedDollarBoxEntity boxes)) return InteractionResult.PASS;
        // The client reports success without touching the list; the server alone removes boxes,
        // because takeLast returns EMPTY on the client anyway.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        ItemStack recovered = boxes.takeLast();
        if (recovered.isEmpty()) return InteractionResult.PASS;
        // Inventory.add shrinks the stack by the amount it could store, so whatever is left over
        // is dropped at the player on the next line.
        player.getInventory().add(recovered);
        if (!recovered.isEmpty()) player.drop(recovered, false);
        player.getInventory().setChanged();
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    // Boxes alternate left and right of the centre, two per height step.
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter getter, BlockPos pos, CollisionContext context) {
        // Worked case, FACING north: toYRot is 180, so the angle is -pi, cos is -1 and sin is
        // about 0. Layer 0 (offset -0.155) gets x = 0.655, z = 0.5, and boxes along Z are 0.294
        // wide and 0.552 deep.
        VoxelShape result = Shapes.empty(); double angle = Math.toRadians(-state.getValue(FACING).toYRot());
        boolean alongZ = state.getValue(FACING).getAxis() == Direction.Axis.Z;
        for (int layer = 0; layer < state.getValue(LAYERS); layer++) {
            double offset = layer % 2 == 0 ? -0.155 : 0.155, x = 0.5 + Math.cos(angle) * offset, z = 0.5 - Math.sin(angle) * offset;
            // Integer division pairs the layers: 0 and 1 sit at y 0, 2 and 3 at 0.15625, so twelve
            // layers reach 0.9375.
            double halfX = alongZ ? 0.147 : 0.276, halfZ = alongZ ? 0.276 : 0.147, y = layer / 2 * 0.15625;
            result = Shapes.or(result, Shapes.box(x - halfX, y, z - halfZ, x + halfX, y + 0.15625, z + halfZ));
        }
        return result;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is expressed as the rotation that mirror gives for the current facing, which
        // reuses rotate above.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }
}
