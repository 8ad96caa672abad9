/*
 * Client screen for PrizeClerkMenu. It draws its own panel and slot frames at the same coordinates
 * the menu gives its slots. It labels each prize tier with its medal cost, and its button sends
 * button id 0, which triggers the trade in the menu's clickMenuButton on the server.
 */
package jp.peldabex.japanesepachislot.prize;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** 景品屋店員GUI：メダルを特殊景品に交換する「はい」ボタンを持つ画面。 */
public final class PrizeClerkScreen extends AbstractContainerScreen<PrizeClerkMenu> {

    public PrizeClerkScreen(PrizeClerkMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // 190 is tall enough for the hotbar row at y 166 plus its 16-pixel slot.
        this.imageHeight = 190;
    }

    @Override
    protected void init() {
        super.init();
        addRenderableWidget(
                Button.builder(
                                Component.translatable("gui.japanese_pachislot.clerk_yes"),
                                button -> {
                                    // The click is only forwarded when the client and its game
                                    // mode exist.
                                    if (minecraft != null && minecraft.gameMode != null) {
                                        minecraft.gameMode.handleInventoryButtonClick(
                                                menu.containerId, 0);
                                    }
                                })
                        .bounds(leftPos + 48, topPos + 28, 80, 20)
                        .build());
    }

    /**
     * Draws an 18x18 dark frame with a 16x16 light face, so an item drawn at (x, y) sits inside
     * the frame.
     */
    private void slot(GuiGraphics g, int x, int y) {
        g.fill(leftPos + x - 1, topPos + y - 1, leftPos + x + 17, topPos + y + 17, 0xFF313131);
        g.fill(leftPos + x, topPos + y, leftPos + x + 16, topPos + y + 16, 0xFF929292);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partial, int mouseX, int mouseY) {
        g.fill(leftPos, topPos, leftPos + 176, topPos + 190, 0xFFD1C9B5);
        for (int i = 0; i < 3; i++) {
            // These positions must match the output slots added in PrizeClerkMenu.
            slot(g, 44 + i * 36, 67);
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                slot(g, 8 + col * 18, 108 + row * 18);
            }
        }
        for (int col = 0; col < 9; col++) {
            slot(g, 8 + col * 18, 166);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawCenteredString(
                font,
                Component.translatable("gui.japanese_pachislot.clerk_question"),
                88, 10, 0xFF29251F);
        String[] labels = {"大", "中", "小"};
        int[] costs = {500, 250, 50};
        for (int i = 0; i < 3; i++) {
            // 52 + i * 36 is the slot x plus 8, the centre of a 16-pixel slot; the tier name sits
            // above the slot at y 67 and the cost sits below it.
            g.drawCenteredString(font, labels[i], 52 + i * 36, 54, 0xFF29251F);
            // These costs are display text only and must be kept in step with the 500/250/50
            // divisors in PrizeClerkMenu.
            g.drawCenteredString(font, "" + costs[i], 52 + i * 36, 86, 0xFF29251F);
        }
        g.drawString(font, playerInventoryTitle, 8, 98, 0xFF29251F, false);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        // Shows item tooltips when hovering over slots.
        renderTooltip(guiGraphics, mouseX, mouseY);
    }
}
