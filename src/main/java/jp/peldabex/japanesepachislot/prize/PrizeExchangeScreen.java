/*
 * Client screen for the exchange menu, drawn with filled rectangles in two layouts chosen by
 * menu.isBuffet. The buffet layout shows one output slot and the price as a number followed by 枚.
 * The normal layout shows the template preview, the output slot and a translated price label. Both
 * layouts show a paused label when auto trade is off, and all values come from the menu's synced
 * data.
 */
package jp.peldabex.japanesepachislot.prize;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class PrizeExchangeScreen extends AbstractContainerScreen<PrizeExchangeMenu> {
    public PrizeExchangeScreen(PrizeExchangeMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = 176;
        // Each height leaves room below the hotbar for its layout: the player slots start at y 74
        // in the buffet layout and y 100 in the normal one.
        imageHeight = menu.isBuffet() ? 156 : 182;
        inventoryLabelY = 88;
    }

    @Override protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        if (menu.isBuffet()) {
            // Only the output frame at 104,30 is drawn, because the template slot is off-screen in
            // this layout.
            graphics.fill(leftPos, topPos, leftPos + 176, topPos + imageHeight, 0xFFD8C39D);
            graphics.fill(leftPos + 4, topPos + 4, leftPos + 172, topPos + 62, 0xFFF3E7CF);
            slot(graphics, 104, 30);
            drawPlayerSlots(graphics, 8, 74);
            return;
        }
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF18313D);
        graphics.fill(leftPos + 14, topPos + 16, leftPos + 162, topPos + 32, 0xFF0B1820);
        // The frames at 80,34 and 80,62 match the template and output slot positions in the menu.
        slot(graphics, 80, 34);
        slot(graphics, 80, 62);
        drawPlayerSlots(graphics, 8, 100);
    }

    private void drawPlayerSlots(GuiGraphics graphics, int x, int y) {
        for (int row = 0; row < 3; row++) for (int col = 0; col < 9; col++)
            slot(graphics, x + col * 18, y + row * 18);
        for (int col = 0; col < 9; col++) slot(graphics, x + col * 18, y + 58);
    }

    /**
     * Draws an 18-pixel dark border with a 16-pixel grey square inside it at offsets from the GUI
     * origin, matching the slot coordinates in the menu.
     */
    private void slot(GuiGraphics graphics, int x, int y) {
        graphics.fill(leftPos + x - 1, topPos + y - 1, leftPos + x + 17, topPos + y + 17, 0xFF05090C);
        graphics.fill(leftPos + x, topPos + y, leftPos + x + 16, topPos + y + 16, 0xFF8A969C);
    }

    /**
     * Coordinates here are relative to the GUI origin, since the container screen translates to
     * leftPos and topPos before drawing labels.
     */
    @Override protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        if (menu.isBuffet()) {
            graphics.drawCenteredString(font, Component.translatable("screen.japanese_pachislot.prize_buffet"), 88, 8, 0xFF302515);
            // The price comes from data slot 0, with 枚 appended directly to the number.
            graphics.drawString(font, menu.requiredMedals() + "枚", 20, 34, 0xFF302515, false);
            if (!menu.autoTrade()) graphics.drawCenteredString(font,
                    Component.translatable("label.japanese_pachislot.prize_paused"), 88, 53, 0xFFA03020);
            graphics.drawString(font, playerInventoryTitle, 8, 64, 0xFF302515, false);
            return;
        }
        graphics.drawString(font, title, 8, 5, 0xFFFFFF, false);
        Component cost = Component.translatable("label.japanese_pachislot.prize_required_medals", menu.requiredMedals());
        graphics.drawCenteredString(font, cost, imageWidth / 2, 19, 0xFFFFD43B);
        graphics.drawString(font, Component.translatable("label.japanese_pachislot.prize_preview"), 8, 38, 0xFFB8D8E8, false);
        graphics.drawString(font, Component.translatable("label.japanese_pachislot.prize_output"), 8, 66, 0xFFF2CF45, false);
        if (!menu.autoTrade()) {
            graphics.drawCenteredString(font, Component.translatable("label.japanese_pachislot.prize_paused"),
                    imageWidth / 2, 84, 0xFFFF6666);
        }
    }

    @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Tooltips are drawn after everything else so they appear on top of the slots.
        renderTooltip(graphics, mouseX, mouseY);
    }
}
