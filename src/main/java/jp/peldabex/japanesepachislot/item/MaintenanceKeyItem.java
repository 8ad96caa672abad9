/*
 * Opens an operator menu for the machine the key is used on, trying a prize buyer, a prize
 * exchange, a medal exchange and a slot machine in that order, and passing on anything else. The
 * two exchanges and the slot machine are guarded by a per-block lock keyed on the player's UUID.
 * The lock is taken before the menu opens, and a refused lock shows a message and consumes the
 * click. If openMenu opens nothing, the lock is released at once. Each branch writes the block
 * position into the open-menu buffer for the client side of the menu.
 */
package jp.peldabex.japanesepachislot.item;

import java.util.List;

import jp.peldabex.japanesepachislot.exchange.MedalExchangeAdminMenu;
import jp.peldabex.japanesepachislot.exchange.MedalExchangeBlock;
import jp.peldabex.japanesepachislot.exchange.MedalExchangeBlockEntity;
import jp.peldabex.japanesepachislot.menu.SlotMachineMaintenanceMenu;
import jp.peldabex.japanesepachislot.prize.PrizeBuyerBlockEntity;
import jp.peldabex.japanesepachislot.prize.PrizeBuyerMenu;
import jp.peldabex.japanesepachislot.prize.PrizeExchangeAdminMenu;
import jp.peldabex.japanesepachislot.prize.PrizeExchangeBlockEntity;
import jp.peldabex.japanesepachislot.slot.SlotMachineBlock;
import jp.peldabex.japanesepachislot.slot.SlotMachineBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;

public final class MaintenanceKeyItem extends Item {
    public MaintenanceKeyItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
        super.appendHoverText(stack, context, lines, flag);
        lines.add(Component.translatable("tooltip.japanese_pachislot.maintenance_key"));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // The prize buyer is found at the clicked position and opened with true as the last
        // argument; unlike the later branches it takes no lock here and skips spectators.
        if (context.getLevel().getBlockEntity(context.getClickedPos()) instanceof PrizeBuyerBlockEntity) {
            if (context.getPlayer() instanceof ServerPlayer player && !player.isSpectator()) {
                PrizeBuyerMenu.open(
                        player, context.getClickedPos(), true);
            }
            // Success is returned on both sides even when no menu opened, so the click ends here
            // rather than reaching the later checks.
            return InteractionResult.sidedSuccess(context.getLevel().isClientSide());
        }
        if (context.getLevel().getBlockEntity(context.getClickedPos())
                instanceof PrizeExchangeBlockEntity prize) {
            if (!context.getLevel().isClientSide()
                    && context.getPlayer() instanceof ServerPlayer player) {
                if (!prize.tryAcquire(player.getUUID())) {
                    player.displayClientMessage(Component.translatable(
                            "message.japanese_pachislot.exchange_in_use"), true);
                    return InteractionResult.CONSUME;
                }
                var provider = new SimpleMenuProvider(
                        (id, inventory, ignored)
                                -> new PrizeExchangeAdminMenu(
                                id, inventory, prize),
                        Component.translatable(
                                "screen.japanese_pachislot.prize_exchange_admin"));
                if (player.openMenu(provider, buffer -> buffer.writeBlockPos(
                        context.getClickedPos())).isEmpty()) {
                    // openMenu gives an empty result when no menu opened; releasing here keeps the
                    // lock from staying taken by a menu that never existed.
                    prize.release(player.getUUID());
                }
            }
            return InteractionResult.sidedSuccess(context.getLevel().isClientSide());
        }
        // Unlike the prize blocks, the medal exchange entity is looked up at the position basePos
        // derives from the clicked state and position, so it need not sit in the clicked block
        // itself.
        BlockPos exchangePos = MedalExchangeBlock
                .basePos(context.getLevel().getBlockState(context.getClickedPos()),
                        context.getClickedPos());
        if (context.getLevel().getBlockEntity(exchangePos)
                instanceof MedalExchangeBlockEntity exchange) {
            if (!context.getLevel().isClientSide()
                    && context.getPlayer() instanceof ServerPlayer player) {
                if (!exchange.tryAcquire(player.getUUID())) {
                    player.displayClientMessage(Component.translatable(
                            "message.japanese_pachislot.exchange_in_use"), true);
                    return InteractionResult.CONSUME;
                }
                var provider = new SimpleMenuProvider(
                        (id, inventory, ignored)
                                -> new MedalExchangeAdminMenu(
                                id, inventory, exchange),
                        Component.translatable("screen.japanese_pachislot.medal_exchange_admin"));
                if (player.openMenu(provider,
                        buffer -> buffer.writeBlockPos(exchangePos)).isEmpty()) {
                    exchange.release(player.getUUID());
                }
            }
            return InteractionResult.sidedSuccess(context.getLevel().isClientSide());
        }
        // Slot machines resolve their entity position the same way, through
        // SlotMachineBlock.basePos.
        BlockPos machinePos = SlotMachineBlock.basePos(
                context.getLevel().getBlockState(context.getClickedPos()),
                context.getClickedPos());
        if (context.getLevel().getBlockEntity(machinePos) instanceof SlotMachineBlockEntity machine) {
            if (!context.getLevel().isClientSide()
                    && context.getPlayer() instanceof ServerPlayer player) {
                // The maintenance check runs before the lock, so an unavailable machine is never
                // claimed and shows its own message.
                if (!machine.canOpenMaintenance()) {
                    player.displayClientMessage(Component.translatable(
                            "message.japanese_pachislot.maintenance_unavailable"), true);
                    return InteractionResult.CONSUME;
                }
                if (!machine.tryAcquirePlayer(player.getUUID())) {
                    player.displayClientMessage(Component.translatable(
                            "message.japanese_pachislot.machine_in_use"), true);
                    return InteractionResult.CONSUME;
                }
                var provider = new SimpleMenuProvider(
                        (id, inventory, unused) ->
                                new SlotMachineMaintenanceMenu(
                                        id, inventory, machine),
                        Component.translatable("screen.japanese_pachislot.maintenance"));
                if (player.openMenu(provider,
                        buffer -> buffer.writeBlockPos(machinePos)).isEmpty()) {
                    // Same release-on-failure as the exchanges, here through releasePlayer.
                    machine.releasePlayer(player.getUUID());
                }
            }
            return InteractionResult.sidedSuccess(context.getLevel().isClientSide());
        }
        // PASS lets other handling run for blocks that match none of the four cases.
        return InteractionResult.PASS;
    }
}
