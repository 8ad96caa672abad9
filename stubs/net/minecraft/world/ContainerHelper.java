// Stand-in for Minecraft's ContainerHelper (not the game's code): take/split slot contents and save/load an item list in NBT.
package net.minecraft.world;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class ContainerHelper {
    private ContainerHelper() {
    }

    /** Splits up to amount items off the stack in the slot; EMPTY when there is nothing to take. */
    public static ItemStack removeItem(List<ItemStack> items, int slot, int amount) {
        if (slot < 0 || slot >= items.size() || amount <= 0) return ItemStack.EMPTY;
        ItemStack stack = items.get(slot);
        if (stack.isEmpty()) return ItemStack.EMPTY;
        int taken = Math.min(amount, stack.getCount());
        ItemStack part = stack.copyWithCount(taken);
        stack.shrink(taken);
        return part;
    }

    /** Empties the slot and returns what it held. */
    public static ItemStack takeItem(List<ItemStack> items, int slot) {
        if (slot < 0 || slot >= items.size()) return ItemStack.EMPTY;
        ItemStack stack = items.get(slot);
        items.set(slot, ItemStack.EMPTY);
        return stack;
    }

    /** Writes the non-empty stacks under "Items", one compound per slot index. */
    public static CompoundTag saveAllItems(CompoundTag tag, NonNullList<ItemStack> items, HolderLookup.Provider registries) {
        CompoundTag saved = new CompoundTag();
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (!stack.isEmpty()) saved.put(Integer.toString(i), stack.save(registries));
        }
        tag.put("Items", saved);
        return tag;
    }

    /** Reads back what saveAllItems wrote; slots absent from the tag are left as they are. */
    public static void loadAllItems(CompoundTag tag, NonNullList<ItemStack> items, HolderLookup.Provider registries) {
        CompoundTag saved = tag.getCompound("Items");
        for (int i = 0; i < items.size(); i++) {
            String key = Integer.toString(i);
            if (saved.contains(key)) items.set(i, ItemStack.parseOptional(registries, saved.getCompound(key)));
        }
    }
}
