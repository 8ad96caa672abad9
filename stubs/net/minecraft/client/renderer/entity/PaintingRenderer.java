// Stand-in for Minecraft's PaintingRenderer (not the game's code): the painting renderer, inert.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.decoration.Painting;

public class PaintingRenderer extends EntityRenderer<Painting> {
    public PaintingRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
}
