/*
 * Trades the player's medals for three tiers of special prize items. Button 0 counts medals from
 * the player's medal sources plus slot coins in the offhand, rounds the total down to a multiple
 * of 50, consumes that many, and splits them into 500/250/50 tiers. The prizes go into three
 * take-only output slots, and those slots must be empty before another trade is allowed. Closing
 * the menu drops whatever is left at the player, and the closed flag set there makes stillValid
 * fail from then on.
 */
package jp.peldabex.japanesepachislot.prize;

import jp.peldabex.japanesepachislot.JapanesePachislotMod;
import jp.peldabex.japanesepachislot.item.DollarBoxInventory;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * 景品屋店員GUI（出力用の3スロット + プレイヤーインベントリ）。
 * はい = 保有メダルを50枚単位で特殊景品（大500枚／中250枚／小50枚）に交換する。
 */
public final class PrizeClerkMenu extends AbstractContainerMenu {

    private final Player owner;
    private final BlockPos pos;
    /**
     * Holds only the trade results; it is not saved anywhere, so anything left here is dropped in
     * removed.
     */
    private final SimpleContainer output = new SimpleContainer(3);
    /**
     * Set once in removed, so leftovers are dropped only once and the menu stops being valid
     * afterwards.
     */
    private boolean closed;

    public PrizeClerkMenu(int id, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        this(id, playerInventory, buf.readBlockPos());
    }

    public PrizeClerkMenu(int id, Inventory playerInventory, BlockPos pos) {
        super(JapanesePachislotMod.PRIZE_CLERK_MENU.get(), id);
        this.owner = playerInventory.player;
        this.pos = pos.immutable();

        for (int i = 0; i < 3; i++) {
            // Output slots are menu slots 0-2; taking is allowed, but placing is refused so that
            // only the trade fills them.
            addSlot(new Slot(output, i, 44 + i * 36, 67) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return false;
                }
            });
        }
        // Player main inventory becomes menu slots 3-29 (inventory indices 9-35), and the hotbar
        // becomes menu slots 30-38; quickMoveStack relies on these ranges.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 108 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, 8 + col * 18, 166));
        }
    }

    @Override
    public boolean stillValid(Player player) {
        // Only the player who opened the menu counts as valid, and they must still be near the
        // clerk block at pos.
        return !closed
                && player == owner
                && !player.isSpectator()
                && stillValid(
                ContainerLevelAccess.create(player.level(), pos),
                player,
                JapanesePachislotMod.PRIZE_CLERK.get());
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Trades run only on the server, only for button 0, and only when the previous prizes have
        // all been taken, so they are never overwritten.
        if (id != 0 || player.level().isClientSide() || !stillValid(player)
                || !output.isEmpty()) {
            return false;
        }
        // 保有メダル（オフハンドのコインを含む）を50枚単位で切り捨てて消費し、
        // 大・中・小の特殊景品に振り分ける。端数は手元に残る。
        int totalMedals = DollarBoxInventory.countAvailableMedals(player);
        ItemStack offhand = player.getOffhandItem();
        int offhandCount = offhand.is(JapanesePachislotMod.SLOT_COIN.get()) ? offhand.getCount() : 0;
        totalMedals += offhandCount;
        int tradeCoins = totalMedals / 50 * 50;
        if (tradeCoins == 0) {
            return false;
        }
        // Medals from the inventory are used first and the offhand covers the rest, e.g. 120 in
        // the inventory plus 40 in the offhand gives 160, so tradeCoins is 150, fromInventory is
        // 120 and the offhand shrinks by 30, leaving 10.
        int fromInventory = Math.min(tradeCoins, totalMedals - offhandCount);
        // The offhand is shrunk only after the inventory consumption reports success.
        if (!DollarBoxInventory.consumeMedalsExact(player, fromInventory)) {
            return false;
        }
        offhand.shrink(tradeCoins - fromInventory);

        // Greedy split, e.g. 1300 coins gives 2 large (1000), and the remaining 300 gives 1 medium
        // and 300 % 250 = 50, which is 1 small.
        int large = tradeCoins / 500;
        int remainder = tradeCoins % 500;
        int medium = remainder / 250;
        int small = remainder % 250 / 50;
        Item[] items = {
                JapanesePachislotMod.SPECIAL_PRIZE_GOLD.get(),
                JapanesePachislotMod.SPECIAL_PRIZE_GREEN.get(),
                JapanesePachislotMod.SPECIAL_PRIZE_PURPLE.get()
        };
        int[] counts = {large, medium, small};
        for (int i = 0; i < 3; i++) {
            int count = counts[i];
            // スロットには64個まで入れ、超過分はプレイヤーの位置にドロップする。
            output.setItem(i, count == 0 ? ItemStack.EMPTY : new ItemStack(items[i], Math.min(64, count)));
            // Each stack beyond the first 64 is dropped in chunks of up to 64, e.g. 130 puts 64 in
            // the slot and drops 64 and then 2.
            for (int extra = count - 64; extra > 0; extra -= 64) {
                player.drop(new ItemStack(items[i], Math.min(64, extra)), false);
            }
        }
        player.getInventory().setChanged();
        // Pushes the new output contents and the reduced medal counts to the client.
        broadcastChanges();
        return true;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (!player.level().isClientSide() && !closed) {
            closed = true;
            // 取り出されなかった景品はプレイヤーの位置にドロップする
            for (int i = 0; i < 3; i++) {
                ItemStack remaining = output.removeItemNoUpdate(i);
                if (!remaining.isEmpty()) {
                    player.drop(remaining, false);
                }
            }
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Out-of-range indices are ignored rather than throwing.
        if (index < 0 || index >= this.slots.size()) {
            return ItemStack.EMPTY;
        }
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        boolean moved;
        // Prizes go into the player slots 3-38, filling from the end (hotbar first). Main
        // inventory moves to the hotbar and the hotbar moves to the main inventory.
        if (index < 3) {
            moved = this.moveItemStackTo(stack, 3, 39, true);
        } else if (index < 30) {
            moved = this.moveItemStackTo(stack, 30, 39, false);
        } else {
            moved = this.moveItemStackTo(stack, 3, 30, false);
        }
        if (!moved) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // onTake runs the slot's usual take handling with the remaining stack.
        slot.onTake(player, stack);
        return copy;
    }
}
