// Stand-in for Minecraft's FormattedCharSequence (not the game's code): a line of text ready to draw, fed code point by code point to a sink.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> true;

    /** Feeds each code point to the sink; false when the sink stopped early. */
    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence forward(String text, Style style) {
        return sink -> {
            int position = 0;
            while (position < text.length()) {
                int codePoint = text.codePointAt(position);
                if (!sink.accept(position, style, codePoint)) return false;
                position += Character.charCount(codePoint);
            }
            return true;
        };
    }
}
