// Stand-in for Minecraft's PlayerSkin (not the game's code): the texture of a player's skin.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public record PlayerSkin(ResourceLocation texture) {
}
