// Stand-in for Minecraft's Inventory (not the game's code): 36 main slots, 4 armour slots and the offhand at 40.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;
    private static final int SELECTION_SIZE = 9;

    public final Player player;
    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    /** The selected hotbar slot (0..8): the main hand. */
    public int selected;
    private int timesChanged;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY;
    }

    public static boolean isHotbarSlot(int slot) {
        return slot >= 0 && slot < SELECTION_SIZE;
    }

    /** The first empty main slot, or -1. */
    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) return i;
        }
        return -1;
    }

    /** A slot holding the same item and components with room left: hand, offhand, then main slots. */
    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getSelected(), stack)) return selected;
        if (hasRemainingSpaceForItem(offhand.get(0), stack)) return SLOT_OFFHAND;
        for (int i = 0; i < items.size(); i++) {
            if (hasRemainingSpaceForItem(items.get(i), stack)) return i;
        }
        return -1;
    }

    private boolean hasRemainingSpaceForItem(ItemStack present, ItemStack stack) {
        return !present.isEmpty() && ItemStack.isSameItemSameComponents(present, stack)
                && present.isStackable() && present.getCount() < maxFor(present);
    }

    private int maxFor(ItemStack stack) {
        return Math.min(stack.getMaxStackSize(), 99);
    }

    /** Moves as much of the stack in as fits; the argument shrinks. True when all of it went in. */
    public boolean add(ItemStack stack) {
        return add(-1, stack);
    }

    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (slot >= 0) {
            // A filled slot refuses the stack here, whereas the game merges an undamaged stack
            // into the given slot as far as it fits.
            if (!getItem(slot).isEmpty()) return false;
            setItem(slot, stack.copyAndClear());
            return true;
        }
        while (!stack.isEmpty()) {
            int target = getSlotWithRemainingSpace(stack);
            if (target < 0) target = getFreeSlot();
            if (target < 0) break;
            ItemStack present = getItem(target);
            if (present.isEmpty()) {
                int moved = Math.min(stack.getCount(), maxFor(stack));
                setItem(target, stack.split(moved));
            } else {
                int moved = Math.min(stack.getCount(), maxFor(present) - present.getCount());
                present.grow(moved);
                stack.shrink(moved);
            }
        }
        setChanged();
        // A player with infinite materials gets no special case here: when nothing fits, the game
        // clears the stack and reports true, while this stub leaves the stack and returns false.
        return stack.isEmpty();
    }

    /** Runs each stack's inventory tick. */
    public void tick() {
        for (NonNullList<ItemStack> compartment : compartments) {
            for (int i = 0; i < compartment.size(); i++) {
                ItemStack stack = compartment.get(i);
                // Only a main-slot stack at the selected index is told it is selected here; the
                // game passes selected == i for every compartment, so armour slot 0 is flagged too
                // while slot 0 is selected.
                if (!stack.isEmpty()) stack.inventoryTick(player.level(), player, i, compartment == items && i == selected);
            }
        }
    }

    // ---- Container over all 41 slots

    @Override
    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    @Override
    public boolean isEmpty() {
        for (NonNullList<ItemStack> compartment : compartments) {
            for (ItemStack stack : compartment) if (!stack.isEmpty()) return false;
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        for (NonNullList<ItemStack> compartment : compartments) {
            // A negative slot gives EMPTY here, and setItem ignores it, where the game's list
            // lookup throws.
            if (slot < compartment.size()) return slot >= 0 ? compartment.get(slot) : ItemStack.EMPTY;
            slot -= compartment.size();
        }
        return ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        for (NonNullList<ItemStack> compartment : compartments) {
            if (slot < compartment.size()) {
                if (slot >= 0) compartment.set(slot, stack);
                return;
            }
            slot -= compartment.size();
        }
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack taken = stack.split(amount);
        if (stack.isEmpty()) setItem(slot, ItemStack.EMPTY);
        setChanged();
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return stack;
    }

    @Override
    public void setChanged() {
        timesChanged++;
    }

    @Override
    public boolean stillValid(Player player) {
        return this.player.isAlive() && player.distanceToSqr(this.player) <= 64.0;
    }

    @Override
    public void clearContent() {
        for (NonNullList<ItemStack> compartment : compartments) {
            for (int i = 0; i < compartment.size(); i++) compartment.set(i, ItemStack.EMPTY);
        }
    }
}
