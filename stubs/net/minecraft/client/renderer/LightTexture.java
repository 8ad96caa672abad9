// Stand-in for Minecraft's LightTexture (not the game's code): the packed full-bright light value.
package net.minecraft.client.renderer;

public class LightTexture {
    /** Sky and block light both at 15, packed. */
    public static final int FULL_BRIGHT = 15 << 20 | 15 << 4;

    private LightTexture() {
    }
}
