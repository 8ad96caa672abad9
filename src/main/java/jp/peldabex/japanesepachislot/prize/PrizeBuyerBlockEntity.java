/*
 * Holds three exchange rates, one per special-prize slot (0 gold, 1 green, 2 purple), as item
 * stacks whose item and count are what one prize token pays. exchange removes every matching prize
 * stack from the player's main inventory and offhand and gives back count times rate. Rates
 * default to 10, 5 and 1 diamonds and are saved and loaded per slot. Any change to the rate
 * container marks the entity changed so edits made through the menu persist.
 */
package jp.peldabex.japanesepachislot.prize;

import jp.peldabex.japanesepachislot.JapanesePachislotMod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class PrizeBuyerBlockEntity extends BlockEntity {
    /** Slots: Gold, Green, Purple. */
    public final SimpleContainer rates = new SimpleContainer(3);

    public PrizeBuyerBlockEntity(BlockPos pos, BlockState state) {
        super(JapanesePachislotMod.PRIZE_BUYER_ENTITY.get(), pos, state);
        rates.setItem(0, new ItemStack(Items.DIAMOND, 10));
        rates.setItem(1, new ItemStack(Items.DIAMOND, 5));
        rates.setItem(2, new ItemStack(Items.DIAMOND));
        rates.addListener(c -> setChanged());
    }

    /**
     * Any slot other than 0 or 1, including out-of-range values, maps to the purple prize.
     */
    public static Item prize(int slot) {
        return switch (slot) {
            case 0 -> JapanesePachislotMod.SPECIAL_PRIZE_GOLD.get();
            case 1 -> JapanesePachislotMod.SPECIAL_PRIZE_GREEN.get();
            default -> JapanesePachislotMod.SPECIAL_PRIZE_PURPLE.get();
        };
    }

    public boolean exchange(Player player) {
        if (level == null || level.isClientSide() || player.isSpectator()) return false;
        int[] counts = new int[3];
        ItemStack[] payout = new ItemStack[3];
        // Rates are snapshotted before anything in the player's inventory changes.
        for (int i = 0; i < 3; i++) payout[i] = rates.getItem(i).copy();
        for (int i = 0; i <= 40; i++) {
            // Visits indices 0–35 (hotbar and main inventory) and 40 (offhand), skipping 36–39,
            // which the player inventory uses for armor.
            if (i >= 36 && i != 40) continue;
            ItemStack stack = player.getInventory().getItem(i);
            // A whole stack is removed and counted only when its prize slot has a non-empty rate;
            // prizes whose rate is empty stay in the inventory.
            for (int j = 0; j < 3; j++) if (stack.is(prize(j)) && !payout[j].isEmpty()) { counts[j] += stack.getCount(); player.getInventory().setItem(i, ItemStack.EMPTY); break; }
        }
        boolean changed = false;
        for (int i = 0; i < 3; i++) {
            // Example: 3 gold tokens at 10 diamonds pay 30, given as one stack. 100 gold tokens
            // pay 1000, given as fifteen stacks of 64 and one of 40.
            int remaining = counts[i] * payout[i].getCount();
            changed |= remaining > 0;
            while (remaining > 0) {
                int n = Math.min(remaining, payout[i].getMaxStackSize());
                ItemStack result = payout[i].copyWithCount(n);
                player.getInventory().add(result);
                // add shrinks the stack by what fits; whatever is left over is dropped at the
                // player.
                if (!result.isEmpty()) player.drop(result, false);
                remaining -= n;
            }
        }
        player.getInventory().setChanged();
        // True only when some payout was made.
        return changed;
    }

    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider r) {
        super.saveAdditional(tag, r);
        // Empty rate slots are not written, so after a reload they stay empty rather than
        // returning to the constructor defaults.
        for (int i = 0; i < 3; i++) if (!rates.getItem(i).isEmpty()) tag.put("Rate" + i, rates.getItem(i).save(r));
    }

    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider r) {
        super.loadAdditional(tag, r);
        for (int i = 0; i < 3; i++) {
            ItemStack item = tag.contains("Rate" + i) ? ItemStack.parseOptional(r, tag.getCompound("Rate" + i)) : ItemStack.EMPTY;
            // Saved counts above the item's max stack size are clamped on load.
            if (!item.isEmpty()) item.setCount(Math.min(item.getCount(), item.getMaxStackSize()));
            rates.setItem(i, item);
        }
    }
}
