// Stand-in for Minecraft's Mth (not the game's code): the few math helpers used.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    /** Hue, saturation and value in 0..1 to 0xRRGGBB (no alpha). */
    public static int hsvToRgb(float hue, float saturation, float value) {
        // Any hue, even a negative one, wraps into 0..1 in this stub; Minecraft's version does not
        // wrap and throws when the sector falls outside 0 to 5.
        float h = (hue - (float) Math.floor(hue)) * 6.0F;
        int sector = (int) h % 6;
        float f = h - (int) h;
        float p = value * (1.0F - saturation);
        float q = value * (1.0F - f * saturation);
        float t = value * (1.0F - (1.0F - f) * saturation);
        float r, g, b;
        switch (sector) {
            case 0 -> { r = value; g = t; b = p; }
            case 1 -> { r = q; g = value; b = p; }
            case 2 -> { r = p; g = value; b = t; }
            case 3 -> { r = p; g = q; b = value; }
            case 4 -> { r = t; g = p; b = value; }
            default -> { r = value; g = p; b = q; }
        }
        return channel(r) << 16 | channel(g) << 8 | channel(b);
    }

    private static int channel(float c) {
        return clamp((int) (c * 255.0F), 0, 255);
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static float clamp(float value, float min, float max) {
        return Math.min(Math.max(value, min), max);
    }

    public static int floor(double value) {
        return (int) Math.floor(value);
    }
}
