// Stand-in for Minecraft's Style (not the game's code): text style; the stand-in draws nothing, so only the empty style exists.
package net.minecraft.network.chat;

public final class Style {
    public static final Style EMPTY = new Style();

    private Style() {
    }
}
