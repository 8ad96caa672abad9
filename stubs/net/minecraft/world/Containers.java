// Stand-in for Minecraft's Containers (not the game's code): drops item stacks into the level as item entities.
package net.minecraft.world;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class Containers {
    private Containers() {
    }

    /** Spawns the stack at the point, split into entities of at most one full stack each; the stack ends up empty. */
    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        while (!stack.isEmpty()) {
            int count = Math.min(stack.getCount(), Math.max(1, stack.getMaxStackSize()));
            ItemStack part = stack.copyWithCount(count);
            stack.shrink(count);
            level.addFreshEntity(new ItemEntity(level, x, y, z, part));
        }
    }

}
