// Stand-in for Minecraft's Font (not the game's code): every character is 6 pixels wide and lines are 9 high; splitting wraps by that width.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

public class Font {
    /** The advance of every character, in pixels. */
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    /**
     * Wraps the text into lines at most maxWidth wide (at least one character each): at the last
     * space that fits, else between characters; a newline always breaks.
     */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            int[] chars = paragraph.codePoints().toArray();
            int start = 0;
            do {
                int end = Math.min(chars.length, start + perLine);
                int next = end;
                if (end < chars.length) {
                    for (int i = end; i > start; i--) {
                        if (chars[i] == ' ') {
                            end = i;
                            next = i + 1;
                            break;
                        }
                    }
                }
                lines.add(FormattedCharSequence.forward(new String(chars, start, end - start), Style.EMPTY));
                start = next;
            } while (start < chars.length);
        }
        return lines;
    }

    /** Draws nothing; returns the x after the text. */
    public int drawInBatch(String text, float x, float y, int color, boolean dropShadow, Matrix4f pose,
                           MultiBufferSource bufferSource, DisplayMode displayMode, int backgroundColor, int packedLight) {
        return (int) x + width(text);
    }

    public enum DisplayMode {
        NORMAL,
        POLYGON_OFFSET
    }
}
