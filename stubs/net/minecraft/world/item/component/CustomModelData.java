// Stand-in for Minecraft's CustomModelData (not the game's code): the number that picks an item model override.
package net.minecraft.world.item.component;

public record CustomModelData(int value) {
    public static final CustomModelData DEFAULT = new CustomModelData(0);
}
