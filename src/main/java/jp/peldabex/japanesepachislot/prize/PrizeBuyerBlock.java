/*
 * A full-cube counter block that owns a PrizeBuyerBlockEntity. When used with an empty hand on the
 * server, it opens the non-admin buyer menu for the player. The menu receives the block's position
 * and reads the exchange rates from the entity there.
 */
package jp.peldabex.japanesepachislot.prize;

import com.mojang.serialization.MapCodec;

import jp.peldabex.japanesepachislot.decoration.CounterDecorationBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class PrizeBuyerBlock extends CounterDecorationBlock implements EntityBlock {
    public static final MapCodec<PrizeBuyerBlock> CODEC = simpleCodec(PrizeBuyerBlock::new);
    public PrizeBuyerBlock(BlockBehaviour.Properties p) { super(p); }
    @Override protected MapCodec<? extends HorizontalDirectionalBlock> codec() { return CODEC; }
    /**
     * Full-cube outline whatever the facing.
     */
    @Override protected VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) { return Shapes.block(); }
    @Override public BlockEntity newBlockEntity(BlockPos p, BlockState s) { return new PrizeBuyerBlockEntity(p, s); }
    @Override protected InteractionResult useWithoutItem(BlockState s, Level l, BlockPos p, Player player, BlockHitResult h) {
        // Only a non-spectating server player gets the menu. Admin is false on this path, so it
        // only offers the exchange and never rate editing. The same success result is returned on
        // both sides whether or not a menu opened.
        if (player instanceof ServerPlayer sp && !player.isSpectator()) PrizeBuyerMenu.open(sp, p, false);
        return InteractionResult.sidedSuccess(l.isClientSide());
    }
}
