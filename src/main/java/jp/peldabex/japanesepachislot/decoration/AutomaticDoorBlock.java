/*
 * Defines a multi-cell automatic door: a base cell (PART 0) at the clicked position plus further
 * cells laid out sideways and upward from it, each storing its PART index, FACING and OPEN.
 * Placement checks every cell before accepting the base, and setPlacedBy then fills in the other
 * cells. Breaking or losing a cell tears down the rest through base and onRemove. Only the base
 * gets a block entity and a server ticker, which toggles OPEN on the cells; OPEN removes the
 * collision shape so players can walk through.
 */
package jp.peldabex.japanesepachislot.decoration;

import com.mojang.serialization.MapCodec;

import jp.peldabex.japanesepachislot.JapanesePachislotMod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class AutomaticDoorBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final MapCodec<AutomaticDoorBlock> CODEC = simpleCodec(AutomaticDoorBlock::new);
    /**
     * Up to nine parts fit the tables below; with the 3-wide, 2-high size used here, placement
     * writes parts 0 through 5.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, 8);
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    /**
     * Offsets per part: X counts columns toward FACING's clockwise side (-1, 0, 1 around the
     * base), and Y counts rows above the base.
     */
    private static final int[] X = {0, -1, 1, 0, -1, 1, 0, -1, 1};
    private static final int[] Y = {0, 0, 0, 1, 1, 1, 2, 2, 2};

    /** 自動ドアの寸法（高さと幅）。 */
    public int doorHeight() {
        return 2;
    }

    public int doorWidth() {
        return 3;
    }

    /** 幅3は X/Y 表から、それ以外は2列ずつ並べてセルの相対位置を求める。 */
    private int partX(int part) {
        // For a width other than 3, each row holds two columns, the second one step
        // counterclockwise; for example, part 3 gives x -1, y 1.
        return doorWidth() == 3 ? X[part] : -(part % 2);
    }

    private int partY(int part) {
        return doorWidth() == 3 ? Y[part] : part / 2;
    }

    /**
     * Turns a part index into its world position relative to the base; facing decides which way
     * the clockwise column axis points.
     */
    public BlockPos doorCell(BlockPos base, Direction facing, int part) {
        return base.relative(facing.getClockWise(), partX(part)).above(partY(part));
    }

    /**
     * This is 6 for the 2-high, 3-wide door, and every loop over parts uses it as the bound.
     */
    public int cellCount() {
        return doorHeight() * doorWidth();
    }

    public AutomaticDoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH).setValue(PART, 0).setValue(OPEN, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PART, OPEN);
    }

    /**
     * A static variant that always reads the 3-wide tables, whatever size the instance reports.
     */
    public static BlockPos cell(BlockPos base, Direction facing, int part) {
        return base.relative(facing.getClockWise(), X[part]).above(Y[part]);
    }

    /**
     * Inverts doorCell by stepping back over the part's column and row offsets to reach PART 0.
     * For example, a width-3 cell with PART 5 (x 1, y 1) lies one step clockwise and one up from
     * the base, so the base is one step counterclockwise and one down.
     */
    public static BlockPos base(BlockPos pos, BlockState state) {
        int part = state.getValue(PART);
        AutomaticDoorBlock door = (AutomaticDoorBlock) state.getBlock();
        return pos.relative(state.getValue(FACING).getClockWise(), -door.partX(part)).below(door.partY(part));
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // The door faces the player who places it.
        Direction facing = context.getHorizontalDirection().getOpposite();
        // Rejects placement when the top row would be at or above the build limit; with height 2,
        // a base at maxBuildHeight - 1 fails.
        if (pos.getY() + doorHeight() - 1 >= level.getMaxBuildHeight()) {
            return null;
        }
        // Every cell must be loaded, inside the world border and replaceable, and the player must
        // be allowed to use the item there; any single failure cancels the whole door.
        for (int part = 0; part < cellCount(); part++) {
            BlockPos cell = doorCell(pos, facing, part);
            if (!level.hasChunkAt(cell) || !level.getWorldBorder().isWithinBounds(cell)
                    || !level.getBlockState(cell).canBeReplaced(context)) {
                return null;
            }
            if (context.getPlayer() != null && !context.getPlayer().mayUseItemAt(cell, context.getClickedFace(), context.getItemInHand())) {
                return null;
            }
        }
        BlockState state = defaultBlockState().setValue(FACING, facing);
        // Only the base needs support, so this checks the block below the clicked position.
        return state.canSurvive(level, pos) ? state : null;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Non-base cells always survive, while the base needs a sturdy top face beneath it.
        return state.getValue(PART) != 0 || level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // The base is already in place; the server writes parts 1 and up with the same facing and
        // OPEN value.
        if (!level.isClientSide()) {
            for (int part = 1; part < cellCount(); part++) {
                level.setBlock(doorCell(pos, state.getValue(FACING), part), state.setValue(PART, part), Block.UPDATE_ALL);
            }
        }
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Losing support below the base turns it into air, which triggers onRemove and clears the
        // other cells.
        if (state.getValue(PART) == 0 && direction == Direction.DOWN && !state.canSurvive(level, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Breaking a non-base cell in creative destroys the base first without drops, and the
        // base's removal then clears the remaining cells.
        if (!level.isClientSide() && player.isCreative() && state.getValue(PART) != 0) {
            BlockPos base = base(pos, state);
            if (level.getBlockState(base).is(this)) {
                level.destroyBlock(base, false, player);
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moved) {
        // Runs only when the block becomes a different block, not on state-only changes such as
        // OPEN toggling.
        if (!state.is(next.getBlock()) && !level.isClientSide()) {
            BlockPos base = base(pos, state);
            Direction facing = state.getValue(FACING);

            // Walks the parts from the top down, skipping the cell being removed. A cell is
            // cleared only if it still holds this block with the expected PART and FACING, so
            // unrelated blocks are left alone. The base is destroyed with drops, and the other
            // cells are removed without them.
            for (int part = cellCount() - 1; part >= 0; part--) {
                BlockPos cell = doorCell(base, facing, part);
                BlockState otherState = level.getBlockState(cell);
                if (!cell.equals(pos) && otherState.is(this) && otherState.getValue(PART) == part
                        && otherState.getValue(FACING) == facing) {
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

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // A 2-pixel slab through the block's middle, across the FACING axis: Z-facing doors span
        // full X at z 7 to 9, and X-facing ones the reverse.
        return state.getValue(FACING).getAxis() == Direction.Axis.Z
                ? Block.box(0.0D, 0.0D, 7.0D, 16.0D, 16.0D, 9.0D)
                : Block.box(7.0D, 0.0D, 0.0D, 9.0D, 16.0D, 16.0D);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Open cells keep their outline for targeting but lose collision.
        return state.getValue(OPEN) ? Shapes.empty() : getShape(state, level, pos, context);
    }

    @Override
    protected VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos) {
        // An empty occlusion shape stops the thin panel from culling neighbouring faces.
        return Shapes.empty();
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is expressed as the rotation the mirror implies for the current facing.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Only the base holds animation state and ticks, so the other cells have no block entity.
        return state.getValue(PART) == 0 ? new AutomaticDoorBlockEntity(pos, state) : null;
    }

    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level world, BlockState blockState, BlockEntityType<T> type) {
        // Returns no ticker on the client, on non-base cells, or for a different entity type;
        // otherwise the lambda forwards to serverTick.
        return world.isClientSide() || blockState.getValue(PART) != 0 || type != JapanesePachislotMod.AUTOMATIC_DOOR_ENTITY.get() ? null
                : (level, pos, state, entity) -> ((AutomaticDoorBlockEntity) entity).serverTick();
    }
}
