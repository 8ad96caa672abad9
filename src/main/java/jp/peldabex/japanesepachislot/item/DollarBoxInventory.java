/*
 * Moves medals between a player's inventory and two forms: dollar box items holding a medal count,
 * and loose slot coin stacks capped at 46. Storing fills boxes before loose coins, and spending
 * empties boxes before coins. The choice of box is delegated to DollarBoxOrdering, which gets a
 * per-slot count array where -1 marks slots without a box. Only the main inventory and the offhand
 * are searched for boxes, and only the main inventory for coins.
 */
package jp.peldabex.japanesepachislot.item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.peldabex.japanesepachislot.JapanesePachislotMod;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class DollarBoxInventory {
    public static final int COIN_STACK_SIZE = 46;

    private DollarBoxInventory() {
    }

    /**
     * Returns how many medals went into boxes, which may be fewer than asked when no slot is
     * offered or no free slot is left for splitting a box off.
     */
    public static int storeIntoBoxes(Player player, int medals) {
        if (medals <= 0)
            return 0;
        var inventory = player.getInventory();
        var remaining = medals;
        while (remaining > 0) {
            var slot = DollarBoxOrdering.storageSlot(medalCounts(inventory));
            if (slot < 0)
                break;
            var box = inventory.getItem(slot);
            // Setting a count on a stack of several empty boxes would fill all of them, so one box
            // is split into a free slot first; for example, three empty boxes become a stack of
            // two plus one box that receives the medals.
            if (DollarBoxItem.getMedalCount(box) <= 0 && box.getCount() != 1) {
                var empty = inventory.getFreeSlot();
                if (empty < 0)
                    break;
                box.shrink(1);
                box = new ItemStack(JapanesePachislotMod.DOLLAR_BOX.get());
                inventory.items.set(empty, box);
            }
            remaining -= fillSingleBox(box, remaining);
        }
        if (remaining != medals)
            inventory.setChanged();
        return medals - remaining;
    }

    /**
     * Whatever the boxes cannot hold goes out as loose coins; the return can still be below medals
     * if the inventory fills up.
     */
    public static int tryStoreMedals(Player player, int medals) {
        var storedIntoBoxes = storeIntoBoxes(player, medals);
        var storedAsCoins = insertLooseCoins(player, medals - storedIntoBoxes);
        return storedIntoBoxes + storedAsCoins;
    }

    /**
     * Offhand boxes count but offhand coins do not; the long sum is clamped to Integer.MAX_VALUE.
     */
    public static int countAvailableMedals(Player player) {
        var inventory = player.getInventory();
        long total = 0;
        for (var slot : dollarBoxSlots(inventory))
            total += DollarBoxItem.getMedalCount(inventory.getItem(slot));
        for (var index = 0; index < Inventory.INVENTORY_SIZE; index++) {
            var stack = inventory.items.get(index);
            if (stack.is(JapanesePachislotMod.SLOT_COIN.get()))
                total += stack.getCount();
        }
        return (int) Math.min(Integer.MAX_VALUE, total);
    }

    /**
     * Checks the total first so that nothing is taken when the player cannot pay in full; zero
     * succeeds without touching the inventory.
     */
    public static boolean consumeMedalsExact(Player player, int amount) {
        if (amount < 0 || countAvailableMedals(player) < amount)
            return false;
        if (amount == 0)
            return true;
        var inventory = player.getInventory();
        var remaining = amount;
        while (remaining > 0) {
            var slot = DollarBoxOrdering.consumptionSlot(medalCounts(inventory));
            if (slot < 0)
                break;
            var box = inventory.getItem(slot);
            var stored = DollarBoxItem.getMedalCount(box);
            var consumed = Math.min(stored, remaining);
            DollarBoxItem.setMedalCount(box, stored - consumed);
            remaining -= consumed;
        }
        // Any rest is taken from coin stacks in main inventory order.
        for (var index = 0; index < Inventory.INVENTORY_SIZE && remaining > 0; index++) {
            var stack = inventory.items.get(index);
            if (!stack.is(JapanesePachislotMod.SLOT_COIN.get()))
                continue;
            var consumed = Math.min(stack.getCount(), remaining);
            stack.shrink(consumed);
            remaining -= consumed;
        }
        inventory.setChanged();
        return remaining == 0;
    }

    /**
     * Spends exactly one medal, from the box chosen by consumptionSlot if one exists, otherwise
     * from the first coin stack.
     */
    public static boolean consumeMedalForSlot(Player player) {
        var inventory = player.getInventory();
        var slot = DollarBoxOrdering.consumptionSlot(medalCounts(inventory));
        if (slot >= 0) {
            var box = inventory.getItem(slot);
            DollarBoxItem.setMedalCount(box, DollarBoxItem.getMedalCount(box) - 1);
            inventory.setChanged();
            return true;
        }
        for (var index = 0; index < Inventory.INVENTORY_SIZE; index++) {
            var stack = inventory.items.get(index);
            if (stack.is(JapanesePachislotMod.SLOT_COIN.get()) && !stack.isEmpty()) {
                stack.shrink(1);
                inventory.setChanged();
                return true;
            }
        }
        return false;
    }

    /**
     * Adds up free room in the main inventory (46 per empty slot, the headroom of each coin stack)
     * and stops once it is enough. For example, a stack of 40 plus one empty slot gives 6+46=52,
     * which is enough for 50.
     */
    public static boolean canInsertLooseCoins(Player player, int medals) {
        if (medals <= 0)
            return true;
        var capacity = 0;
        for (var stack : player.getInventory().items) {
            if (stack.isEmpty())
                capacity += COIN_STACK_SIZE;
            else if (stack.is(JapanesePachislotMod.SLOT_COIN.get()))
                capacity += Math.max(0, COIN_STACK_SIZE - stack.getCount());
            if (capacity >= medals)
                return true;
        }
        return false;
    }

    /**
     * The capacity check keeps a request that cannot fit from being inserted partly.
     */
    public static boolean insertLooseCoinsExact(Player player, int medals) {
        if (!canInsertLooseCoins(player, medals))
            return false;
        return insertLooseCoins(player, medals) == medals;
    }

    /**
     * Pours a clicked coin stack into the carried box, up to the box's remaining CAPACITY. A box
     * that has 10 medals and is put on 30 coins takes min(30, CAPACITY-10).
     */
    public static boolean storeIntoSpecificBox(Player player, ItemStack carried, ItemStack clicked) {
        if (!carried.is(JapanesePachislotMod.DOLLAR_BOX.get())
                || !clicked.is(JapanesePachislotMod.SLOT_COIN.get())
                || clicked.isEmpty())
            return false;
        var current = DollarBoxItem.getMedalCount(carried);
        if (current >= DollarBoxItem.CAPACITY)
            return false;
        var movable = Math.min(clicked.getCount(), DollarBoxItem.CAPACITY - current);
        if (movable <= 0)
            return false;
        if (carried.getCount() == 1) {
            DollarBoxItem.setMedalCount(carried, current + movable);
        } else {
            // A stack of boxes is only filled when empty, by splitting one box off into a free
            // slot so that the rest of the stack stays empty.
            if (current != 0)
                return false;
            var empty = player.getInventory().getFreeSlot();
            if (empty < 0)
                return false;
            carried.shrink(1);
            var splitBox = new ItemStack(JapanesePachislotMod.DOLLAR_BOX.get());
            DollarBoxItem.setMedalCount(splitBox, movable);
            player.getInventory().items.set(empty, splitBox);
        }
        clicked.shrink(movable);
        player.getInventory().setChanged();
        return true;
    }

    /**
     * Tops up existing coin stacks to 46 first, then opens new stacks in empty slots. For example,
     * 100 medals with one stack at 40 gives +6, then new stacks of 46, 46 and 2.
     */
    private static int insertLooseCoins(Player player, int medals) {
        if (medals <= 0)
            return 0;
        var inventory = player.getInventory();
        var remaining = medals;
        for (var index = 0; index < Inventory.INVENTORY_SIZE && remaining > 0; index++) {
            var stack = inventory.items.get(index);
            if (stack.isEmpty() || !stack.is(JapanesePachislotMod.SLOT_COIN.get()) || stack.getCount() >= COIN_STACK_SIZE)
                continue;
            var inserted = Math.min(remaining, COIN_STACK_SIZE - stack.getCount());
            stack.grow(inserted);
            remaining -= inserted;
        }
        for (var index = 0; index < Inventory.INVENTORY_SIZE && remaining > 0; index++) {
            if (!inventory.items.get(index).isEmpty())
                continue;
            var inserted = Math.min(remaining, COIN_STACK_SIZE);
            inventory.items.set(index, new ItemStack(JapanesePachislotMod.SLOT_COIN.get(), inserted));
            remaining -= inserted;
        }
        if (remaining != medals)
            inventory.setChanged();
        return medals - remaining;
    }

    /**
     * Returns the number actually added, which is 0 for a full box, capped by CAPACITY minus the
     * current count.
     */
    private static int fillSingleBox(ItemStack box, int remaining) {
        var current = DollarBoxItem.getMedalCount(box);
        var inserted = Math.min(remaining, DollarBoxItem.CAPACITY - current);
        if (inserted > 0)
            DollarBoxItem.setMedalCount(box, current + inserted);
        return inserted;
    }

    /**
     * Main inventory slots in index order, followed by Inventory.SLOT_OFFHAND if the offhand holds
     * a box.
     */
    private static List<Integer> dollarBoxSlots(Inventory inventory) {
        var slots = new ArrayList<Integer>();
        for (var slot = 0; slot < Inventory.INVENTORY_SIZE; slot++) {
            if (inventory.items.get(slot).is(JapanesePachislotMod.DOLLAR_BOX.get()))
                slots.add(slot);
        }
        if (inventory.getItem(Inventory.SLOT_OFFHAND).is(JapanesePachislotMod.DOLLAR_BOX.get()))
            slots.add(Inventory.SLOT_OFFHAND);
        return slots;
    }

    /**
     * Sized to SLOT_OFFHAND+1 so that the offhand index fits; slots without a box keep -1, so an
     * empty box (0) can be told apart from no box.
     */
    private static int[] medalCounts(Inventory inventory) {
        var counts = new int[Inventory.SLOT_OFFHAND + 1];
        Arrays.fill(counts, -1);
        for (var slot : dollarBoxSlots(inventory))
            counts[slot] = DollarBoxItem.getMedalCount(inventory.getItem(slot));
        return counts;
    }
}
