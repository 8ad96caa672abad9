package jp.peldabex.japanesepachislot.prize;

import com.mojang.serialization.MapCodec;

import jp.peldabex.japanesepachislot.decoration.CounterDecorationBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Prize shop clerk. It has no block entity; its menu holds the prizes it hands out.
 */
public final class PrizeClerkBlock extends CounterDecorationBlock {
    public static final MapCodec<PrizeClerkBlock> CODEC = simpleCodec(PrizeClerkBlock::new);
    public PrizeClerkBlock(BlockBehaviour.Properties p) { super(p); }
    @Override protected MapCodec<? extends HorizontalDirectionalBlock> codec() { return CODEC; }
    @Override protected InteractionResult useWithoutItem(BlockState s, Level l, BlockPos p, Player player, BlockHitResult h) {
        // Opens only on the server, where the player is a ServerPlayer. Spectators get no menu.
        // The client menu reads the clerk's position; the title is the block's name.
        if (player instanceof ServerPlayer sp && !player.isSpectator()) sp.openMenu(new SimpleMenuProvider(
                (id, inventory, ignored) -> new PrizeClerkMenu(id, inventory, p),
                getName()), b -> b.writeBlockPos(p));
        // Reports success on both sides even when no menu opens, e.g. for spectators.
        return InteractionResult.sidedSuccess(l.isClientSide());
    }
}
