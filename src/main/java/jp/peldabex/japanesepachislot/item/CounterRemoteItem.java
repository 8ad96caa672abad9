/*
 * Item used on a data counter block to reset the statistics of the slot machine directly below it.
 * The client only reports success; the server checks the player, the held item, the distance and
 * world permission, then finds the machine's base block entity. It clears the machine's counters,
 * ticks the counter block once and answers with a sound and an action-bar message.
 */
package jp.peldabex.japanesepachislot.item;

import java.util.List;

import jp.peldabex.japanesepachislot.JapanesePachislotMod;
import jp.peldabex.japanesepachislot.decoration.DataCounterBlockEntity;
import jp.peldabex.japanesepachislot.slot.SlotMachineBlock;
import jp.peldabex.japanesepachislot.slot.SlotMachineBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class CounterRemoteItem extends Item {
    public CounterRemoteItem(Properties properties) { super(properties); }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
        super.appendHoverText(stack, context, lines, flag);
        lines.add(Component.translatable("tooltip.japanese_pachislot.counter_remote"));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        BlockPos position = context.getClickedPos();
        // The blank counter variant is ignored even if it has a DataCounterBlockEntity.
        if (level.getBlockState(position).is(JapanesePachislotMod.DATA_COUNTER_BLANK.get())) return InteractionResult.PASS;
        if (!(level.getBlockEntity(position) instanceof DataCounterBlockEntity counter)) return InteractionResult.PASS;
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // 64 is the squared distance from the block centre, so the limit is 8 blocks.
        if (player == null || player.isSpectator() || !context.getItemInHand().is(JapanesePachislotMod.COUNTER_REMOTE.get()) || player.distanceToSqr(position.getX() + 0.5D, position.getY() + 0.5D, position.getZ() + 0.5D) > 64D || !level.mayInteract(player, position)) return InteractionResult.FAIL;

        BlockPos machinePosition = position.below();
        BlockState machineState = level.getBlockState(machinePosition);
        // basePos maps whichever part of a multi-block machine sits below the counter to the
        // position holding its block entity.
        if (!(machineState.getBlock() instanceof SlotMachineBlock) || !(level.getBlockEntity(SlotMachineBlock.basePos(machineState, machinePosition)) instanceof SlotMachineBlockEntity machine)) {
            player.displayClientMessage(Component.translatable("message.japanese_pachislot.counter_no_machine"), true);
            return InteractionResult.CONSUME;
        }
        machine.resetCounterStatistics();
        // Run right after the reset, so the counter's tick logic sees the cleared statistics
        // immediately.
        counter.serverTick();
        // A null player makes the click audible to everyone nearby, including the user.
        level.playSound(null, position, SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.BLOCKS, 0.5F, 1F);
        player.displayClientMessage(Component.translatable("message.japanese_pachislot.counter_reset"), true);
        return InteractionResult.CONSUME;
    }
}
