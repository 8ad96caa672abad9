// Stand-in for Minecraft's ServerPlayerGameMode (not the game's code): the server's entry points for using items and breaking blocks.
package net.minecraft.server.level;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /**
     * Right click on a block: the block's useItemOn, then (main hand, nothing consumed yet) its
     * useWithoutItem; both are skipped while sneaking with an item in either hand. Then the item's useOn.
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand,
            BlockHitResult hitResult) {
        if (player.isSpectator()) return InteractionResult.PASS;
        BlockPos pos = hitResult.getBlockPos();
        BlockState state = level.getBlockState(pos);
        boolean holdsItem = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        boolean bypassBlock = player.isSecondaryUseActive() && holdsItem;
        if (!bypassBlock) {
            ItemInteractionResult withItem = state.useItemOn(player.getItemInHand(hand), level, player, hand, hitResult);
            if (withItem.consumesAction()) return withItem.result();
            if (withItem == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult without = state.useWithoutItem(level, player, hitResult);
                if (without.consumesAction()) return without;
            }
        }
        if (stack.isEmpty()) return InteractionResult.PASS;
        UseOnContext context = new UseOnContext(player, hand, hitResult);
        if (player.hasInfiniteMaterials()) {
            int count = stack.getCount();
            InteractionResult result = stack.useOn(context);
            stack.setCount(count);
            return result;
        }
        return stack.useOn(context);
    }

    /** Right click in the air: the item's use; a different resulting stack replaces the one in hand. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (player.isSpectator() || stack.isEmpty()) return InteractionResult.PASS;
        int count = stack.getCount();
        InteractionResultHolder<ItemStack> holder = stack.use(level, player, hand);
        ItemStack result = holder.getObject();
        if (result == stack && result.getCount() == count) return holder.getResult();
        if (holder.getResult() == InteractionResult.FAIL) return holder.getResult();
        if (player.hasInfiniteMaterials() && result == stack) result.setCount(count);
        player.setItemInHand(hand, result.isEmpty() ? ItemStack.EMPTY : result);
        return holder.getResult();
    }

    /**
     * Left click on a block: LeftClickBlock START fires on the client first (when this player plays on
     * the client) and then on the server; a cancel on either side stops it. Otherwise the block breaks
     * (breaking is instant in the stand-in). True when the block was broken.
     */
    public boolean handleBlockBreakAction(BlockPos pos, Direction face) {
        LocalPlayer local = player.clientPlayer();
        if (local != null && fireLeftClick(local, pos, face)) return false;
        if (fireLeftClick(player, pos, face)) return false;
        if (!player.mayBuild() || player.isSpectator()) return false;
        return destroyBlock(pos);
    }

    /** Posts LeftClickBlock START for the player in its own level; true when it was cancelled. */
    private static boolean fireLeftClick(Player who, BlockPos pos, Direction face) {
        PlayerInteractEvent.LeftClickBlock event = new PlayerInteractEvent.LeftClickBlock(
                who, pos, face, PlayerInteractEvent.LeftClickBlock.Action.START);
        NeoForge.EVENT_BUS.post(event);
        return event.isCanceled();
    }

    /** Breaks the block: playerWillDestroy, removal (which runs onRemove), then playerDestroy (drops unless creative). */
    public boolean destroyBlock(BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        Block block = state.getBlock();
        BlockState destroyed = block.playerWillDestroy(level, pos, state, player);
        boolean removed = level.removeBlock(pos, false);
        if (removed) block.playerDestroy(level, player, pos, destroyed, blockEntity, player.getMainHandItem().copy());
        return removed;
    }
}
