// Stand-in for Minecraft's EditBox (not the game's code): a one-line text field with a filter, a maximum length and a responder told of every change; typing appends, Backspace deletes the last character.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = Objects::nonNull;
    @Nullable private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) changeValue(value.substring(0, maxLength));
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public String getValue() {
        return value;
    }

    /** Takes the text (cut to the maximum length) if the filter accepts it, and tells the responder. */
    public void setValue(String text) {
        String cut = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (filter.test(cut)) changeValue(cut);
    }

    /** Appends typed text at the end, within the maximum length, if the filter accepts the result. */
    public void insertText(String text) {
        String next = value + text.substring(0, Math.min(text.length(), Math.max(0, maxLength - value.length())));
        if (!next.equals(value) && filter.test(next)) changeValue(next);
    }

    private void changeValue(String next) {
        value = next;
        if (responder != null) responder.accept(next);
    }

    /** A click inside takes the focus (the screen gives it). */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return visible && button == InputConstants.MOUSE_BUTTON_LEFT && isMouseOver(mouseX, mouseY);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!isFocused() || Character.isISOControl(codePoint)) return false;
        insertText(String.valueOf(codePoint));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!isFocused() || keyCode != InputConstants.KEY_BACKSPACE) return false;
        if (!value.isEmpty()) {
            String next = value.substring(0, value.length() - 1);
            if (filter.test(next)) changeValue(next);
        }
        return true;
    }

    /** Draws the current text. */
    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.drawString(font, value, getX() + 4, getY() + (getHeight() - 8) / 2, 0xFFE0E0E0, true);
    }
}
