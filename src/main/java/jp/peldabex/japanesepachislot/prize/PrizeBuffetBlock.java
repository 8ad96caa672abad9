/*
 * A horizontally facing block that draws one lottery prize with the level's random source when
 * placed on the server and hands it to its exchange block entity. Its outline is a row of seven
 * slabs whose tops rise step by step. isUpperTier, overridden by the upper tier, switches the
 * height formula. Both the shape and the rotate and mirror handling follow the FACING property.
 */
package jp.peldabex.japanesepachislot.prize;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Lower buffet tier. */
public class PrizeBuffetBlock extends PrizeExchangeBlock {
    public static final MapCodec<PrizeBuffetBlock> CODEC = simpleCodec(PrizeBuffetBlock::new);

    public PrizeBuffetBlock(BlockBehaviour.Properties p) { super(p); }

    public boolean isUpperTier() { return false; }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // The parent's placement handling runs before the prize is rolled.
        super.setPlacedBy(level, pos, state, placer, stack);
        // Rolls the buffet prize on placement.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof PrizeExchangeBlockEntity machine) {
            machine.initializeBuffetPrize(BuffetPlacementLottery.select(level.getRandom().nextInt(BuffetPlacementLottery.TOTAL_WEIGHT)));
        }
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() { return CODEC; }

    @Override
    protected VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
        // Seven stepped slabs, rotated to the facing direction.
        VoxelShape out = Shapes.empty();
        for (int i=0;i<7;i++) {
            // Slab i is 14 pixels wide (u from 1 to 15) and 2 pixels deep, spanning v = 1+2i to
            // 3+2i, so the seven slabs cover v from 1 to 15.
            double u0=1, v0=1+i*2, u1=15, v1=v0+2;
            // Lower tier: heights run 6.5 + 0.83i, from 6.5 to about 11.48. Upper tier: height is
            // v1+1.3 clamped to [4, 15.5], so slab 0 (v1=3) is 4.3 and slab 6 (v1=15) would be
            // 16.3 but is capped at 15.5.
            double top = isUpperTier() ? Math.min(15.5, Math.max(4, v1+1.3)) : 6.5 + i*0.83;
            // North (default) uses u and v as x and z directly. The other cases swap or flip axes
            // so the steps follow the facing; for example EAST puts v on x as 16-v.
            VoxelShape part = switch (s.getValue(FACING)) {
                case EAST -> Block.box(16-v1, 0, u0, 16-v0, top, u1);
                case SOUTH -> Block.box(16-u1, 0, 16-v1, 16-u0, top, 16-v0);
                case WEST -> Block.box(v0, 0, 16-u1, v1, top, 16-u0);
                default -> Block.box(u0, 0, v0, u1, top, v1);
            };
            out = Shapes.or(out, part);
        }
        return out;
    }

    @Override protected BlockState rotate(BlockState s, Rotation r) { return s.setValue(FACING, r.rotate(s.getValue(FACING))); }
    /**
     * Mirroring is done as the rotation the mirror implies for the current facing, reusing rotate
     * above.
     */
    @Override protected BlockState mirror(BlockState s, Mirror m) { return s.rotate(m.getRotation(s.getValue(FACING))); }
}
