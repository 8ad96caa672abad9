// Stand-in for Minecraft's OverlayTexture (not the game's code): the packed "no overlay" value.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** No hurt or flash tint, packed. */
    public static final int NO_OVERLAY = 10 << 16;

    private OverlayTexture() {
    }
}
