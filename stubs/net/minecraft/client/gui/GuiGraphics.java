// Stand-in for Minecraft's GuiGraphics (not the game's code): records the text it is asked to draw and the textures it blits; everything else draws nothing.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    /** Every string drawn (text, centred text, tooltips), in drawing order. */
    public final List<String> strings = new ArrayList<>();
    /** The texture of every blit, in drawing order. */
    public final List<ResourceLocation> textures = new ArrayList<>();
    private final PoseStack pose = new PoseStack();

    public PoseStack pose() {
        return pose;
    }

    /**
     * Empty here; the game's flush draws the geometry buffered so far.
     */
    public void flush() {
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        strings.add(text);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        StringBuilder plain = new StringBuilder();
        text.accept((position, style, codePoint) -> {
            plain.appendCodePoint(codePoint);
            return true;
        });
        return drawString(font, plain.toString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        strings.add(text.getString());
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        textures.add(texture);
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        textures.add(texture);
    }

    /**
     * Clips nothing here; in the game, drawing until disableScissor stays inside this rectangle.
     */
    public void enableScissor(int minX, int minY, int maxX, int maxY) {
    }

    public void disableScissor() {
    }

    /** @deprecated deprecated in the game at this version too. */
    @Deprecated
    public void setColor(float red, float green, float blue, float alpha) {
    }

    /**
     * Neither records nor draws anything, unlike the game, which renders the item's icon at x and
     * y.
     */
    public void renderItem(ItemStack stack, int x, int y) {
    }
}
