// Stand-in for Minecraft's FormattedCharSink (not the game's code): receives the code points of formatted text.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int position, Style style, int codePoint);
}
