/*
 * Client screen for the medal exchange menu, drawn entirely with filled rectangles and text, with
 * no texture. A button sends the CONFIRM id to the server. The labels show the required count read
 * from menu slot 6, and a total summed from the hidden slots 7-11.
 */
package jp.peldabex.japanesepachislot.exchange;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class MedalExchangeScreen extends AbstractContainerScreen<MedalExchangeMenu> {
    /**
     * The 230px height fits the machine area above the player inventory, whose slots start at
     * y=148.
     */
    public MedalExchangeScreen(MedalExchangeMenu menu, Inventory inv, Component title) { super(menu, inv, title); imageWidth = 176; imageHeight = 230; inventoryLabelY = 137; }
    /**
     * handleInventoryButtonClick sends the button id to the server, which handles it in
     * MedalExchangeMenu.clickMenuButton.
     */
    @Override protected void init() { super.init(); addRenderableWidget(Button.builder(Component.literal("貸出"), b -> minecraft.gameMode.handleInventoryButtonClick(menu.containerId, MedalExchangeMenu.CONFIRM)).bounds(leftPos + 44, topPos + 64, 56, 18).build()); }
    @Override protected void renderBg(GuiGraphics g, float partial, int mx, int my) {
        g.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF647782);
        g.fill(leftPos + 2, topPos + 2, leftPos + imageWidth - 2, topPos + imageHeight - 2, 0xFF18313D);
        g.fill(leftPos + 116, topPos + 20, leftPos + 167, topPos + 109, 0xFF10252E);
        slot(g, 64, 32); slot(g, 132, 32);
        // Output backgrounds follow each slot's isActive(), so hidden output slots get no frame.
        for (int i = 1; i <= 5; i++) { Slot s = menu.getSlot(i); if (s.isActive()) slot(g, s.x, s.y); }
        // These coordinates must match addPlayerSlots(inv, 8, 148) in the menu, including the
        // hotbar at 148+58=206.
        for (int r = 0; r < 3; r++) for (int c = 0; c < 9; c++) slot(g, 8 + c * 18, 148 + r * 18);
        for (int c = 0; c < 9; c++) slot(g, 8 + c * 18, 206);
    }
    /**
     * Draws a 1px dark border around an 18x18 area, then the 16x16 slot face inside it.
     */
    private void slot(GuiGraphics g, int x, int y) { g.fill(leftPos + x - 1, topPos + y - 1, leftPos + x + 17, topPos + y + 17, 0xFF05090C); g.fill(leftPos + x, topPos + y, leftPos + x + 16, topPos + y + 16, 0xFF8A969C); }
    @Override protected void renderLabels(GuiGraphics g, int mx, int my) {
        g.drawCenteredString(font, "メダル貸出", 88, 7, 0xFFFFFFFF);
        g.drawString(font, "投入口", 22, 36, 0xFFF2CF45, false); g.drawCenteredString(font, "↓", 72, 51, 0xFFF2CF45); g.drawCenteredString(font, "↓", 72, 83, 0xFFF2CF45);
        g.drawCenteredString(font, "見本", 140, 21, 0xFFF2CF45); ItemStack required = menu.getSlot(6).getItem();
        g.drawCenteredString(font, required.isEmpty() ? "未設定" : required.getCount() + "個", 140, 52, 0xFFFFFFFF); g.drawCenteredString(font, "↓", 140, 65, 0xFFF2CF45);
        // Added up in a long so that five full stacks cannot overflow before the text is built.
        long medals = 0; for (int i = 7; i < 12; i++) medals += menu.getSlot(i).getItem().getCount();
        // Shrinks the text to fit 45px: a 60px-wide string gets scale 0.75, and anything 45px or
        // narrower keeps 1; max(1, ...) avoids dividing by zero.
        String medalText = medals + "枚"; float scale = Math.min(1F, 45F / Math.max(1, font.width(medalText)));
        // Centres the scaled text on x=140 by moving left half its scaled width before scaling.
        g.pose().pushPose(); g.pose().translate(140F - font.width(medalText) * scale / 2F, 79F, 0F); g.pose().scale(scale, scale, 1F); g.drawString(font, medalText, 0, 0, 0xFF8EE6A8, false); g.pose().popPose();
        g.drawString(font, playerInventoryTitle, 8, inventoryLabelY, 0xFFEEEEEE, false);
    }
    @Override public void render(GuiGraphics g, int mx, int my, float partial) { super.render(g, mx, my, partial); renderTooltip(g, mx, my); }
}
