// Stand-in for Minecraft's TooltipFlag (not the game's code): whether a tooltip is the advanced one.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;
    TooltipFlag ADVANCED = () -> true;

    boolean isAdvanced();
}
