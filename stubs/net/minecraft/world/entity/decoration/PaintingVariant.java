// Stand-in for Minecraft's PaintingVariant (not the game's code): a painting's size in blocks and its art id.
package net.minecraft.world.entity.decoration;

import net.minecraft.resources.ResourceLocation;

public record PaintingVariant(int width, int height, ResourceLocation assetId) {
}
