/*
 * Client screen for the admin menu, drawn entirely with flat colour fills. Its two buttons send
 * the menu's toggle ids to the server. Their labels are rebuilt on every container tick from the
 * flags synced into the menu, so a label changes only after the server has applied the toggle and
 * synced it back. The slot squares and storage bands sit at the same offsets the menu gives its
 * slots.
 */
package jp.peldabex.japanesepachislot.exchange;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class MedalExchangeAdminScreen extends AbstractContainerScreen<MedalExchangeAdminMenu> {
    private Button autoButton;
    private Button infiniteButton;

    public MedalExchangeAdminScreen(MedalExchangeAdminMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // 256 tall fits the menu's hotbar row at y 232; inventoryLabelY 162 puts the inventory
        // label just above the player slots at y 174.
        this.imageWidth = 176;
        this.imageHeight = 256;
        this.inventoryLabelY = 162;
    }

    /**
     * The id goes to the server, where the menu's clickMenuButton acts on it.
     */
    private void send(int id) { this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, id); }

    @Override protected void init() {
        super.init();
        // Positions are relative to leftPos and topPos, which super.init has just computed; the
        // buttons start blank until updateButtons labels them.
        autoButton = addRenderableWidget(Button.builder(Component.empty(), b -> send(MedalExchangeAdminMenu.TOGGLE_AUTO)).bounds(leftPos + 112, topPos + 18, 56, 18).build());
        infiniteButton = addRenderableWidget(Button.builder(Component.empty(), b -> send(MedalExchangeAdminMenu.TOGGLE_INFINITE)).bounds(leftPos + 112, topPos + 40, 56, 18).build());
        updateButtons();
    }

    @Override protected void containerTick() { super.containerTick(); updateButtons(); }
    private void updateButtons() {
        // The null checks skip relabeling until init has created the buttons.
        if (autoButton != null) autoButton.setMessage(Component.literal("AUTO " + (menu.auto() ? "ON" : "OFF")));
        if (infiniteButton != null) infiniteButton.setMessage(Component.literal("∞ OP " + (menu.infinite() ? "ON" : "OFF")));
    }

    @Override protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF18313D);
        slot(graphics, 80, 21);
        for (int i = 0; i < MedalExchangeBlockEntity.PAYOUT_SIZE; i++) slot(graphics, 36 + i * 22, 57);
        // Plain bands sit behind the 2 by 8 input grid at y 91 and the output grid at y 133; no
        // single squares are drawn there.
        graphics.fill(leftPos + 13, topPos + 86, leftPos + 163, topPos + 128, 0xFF0B1820);
        graphics.fill(leftPos + 13, topPos + 128, leftPos + 163, topPos + 170, 0xFF10232D);
        drawPlayerSlots(graphics, 8, 174);
    }
    /**
     * The hotbar row is drawn 58 below the first inventory row, matching the menu's y 174 and 232.
     */
    private void drawPlayerSlots(GuiGraphics g, int x, int y) { for (int r = 0; r < 3; r++) for (int c = 0; c < 9; c++) slot(g, x + c * 18, y + r * 18); for (int c = 0; c < 9; c++) slot(g, x + c * 18, y + 58); }
    /**
     * Draws an 18 by 18 dark border with a 16 by 16 lighter face, anchored so the face covers the
     * slot's item position.
     */
    private void slot(GuiGraphics g, int x, int y) { g.fill(leftPos+x-1, topPos+y-1, leftPos+x+17, topPos+y+17, 0xFF05090C); g.fill(leftPos+x, topPos+y, leftPos+x+16, topPos+y+16, 0xFF8A969C); }
    @Override protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Coordinates are panel-relative because renderLabels is drawn already translated to
        // leftPos and topPos.
        graphics.drawString(font, title, 8, 5, 0xFFFFFF, false);
        graphics.drawString(font, Component.translatable("label.japanese_pachislot.exchange_required_setting"), 8, 24, 0xFFF2CF45, false);
        graphics.drawString(font, Component.translatable("label.japanese_pachislot.exchange_payout_setting"), 8, 45, 0xFFF2CF45, false);
        graphics.drawString(font, Component.translatable("label.japanese_pachislot.exchange_input_storage"), 17, 80, 0xFFB8D8E8, false);
        graphics.drawString(font, Component.translatable("label.japanese_pachislot.exchange_payout_storage"), 17, 122, 0xFFB8D8E8, false);
    }
    /**
     * Tooltips are drawn after super.render so they sit on top of the slots and buttons.
     */
    @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { super.render(graphics, mouseX, mouseY, partialTick); renderTooltip(graphics, mouseX, mouseY); }
}
