/*
 * Client screen for the prize exchange admin menu. The cost box, the -/+ buttons, the mouse wheel
 * over the box and the two toggles all send button ids through handleInventoryButtonClick. The
 * server applies the changes, and the resulting values come back through the menu's synced data,
 * which updateWidgets copies into the widgets every tick. The syncing flag stops those copies from
 * being sent back as new cost requests.
 */
package jp.peldabex.japanesepachislot.prize;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** 景品交換機の管理用設定画面。 */
public final class PrizeExchangeAdminScreen extends AbstractContainerScreen<PrizeExchangeAdminMenu> {
    private EditBox costBox;
    private Button infiniteButton;
    private Button autoButton;
    private boolean syncing;

    public PrizeExchangeAdminScreen(PrizeExchangeAdminMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 176;
        this.imageHeight = 240;
        // Places the inventory label just above the player slots at y 158.
        this.inventoryLabelY = 146;
    }

    /**
     * Routes the id to the open menu's clickMenuButton on the server.
     */
    private void send(int id) {
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    @Override
    protected void init() {
        super.init();
        costBox = addRenderableWidget(new EditBox(font, leftPos + 54, topPos + 20, 68, 18, Component.empty()));
        // An empty value is allowed so the box can be cleared; the responder skips it.
        costBox.setFilter(value -> value.matches("\\d{0,6}"));
        costBox.setMaxLength(6);
        costBox.setResponder(value -> {
            if (syncing || value.isEmpty()) {
                return;
            }
            try {
                int amount = Integer.parseInt(value);
                // Each keystroke sends a request, e.g. typing "250" sends 1002, 1025 and then
                // 1250; values outside 1..MAX_REQUIRED_MEDALS, such as "0", send nothing.
                if (amount >= 1 && amount <= PrizeExchangeBlockEntity.MAX_REQUIRED_MEDALS) {
                    send(PrizeExchangeAdminMenu.SET_COST_BASE + amount);
                }
            } catch (NumberFormatException ignored) {
            }
        });
        addRenderableWidget(Button.builder(Component.literal("-"),
                        button -> send(PrizeExchangeAdminMenu.COST_DECREASE))
                .bounds(leftPos + 32, topPos + 20, 18, 18).build());
        addRenderableWidget(Button.builder(Component.literal("+"),
                        button -> send(PrizeExchangeAdminMenu.COST_INCREASE))
                .bounds(leftPos + 126, topPos + 20, 18, 18).build());
        infiniteButton = addRenderableWidget(Button.builder(Component.empty(),
                        button -> send(PrizeExchangeAdminMenu.TOGGLE_INFINITE))
                .bounds(leftPos + 105, topPos + 43, 63, 18).build());
        autoButton = addRenderableWidget(Button.builder(Component.empty(),
                        button -> send(PrizeExchangeAdminMenu.TOGGLE_AUTO))
                .bounds(leftPos + 105, topPos + 63, 63, 18).build());
        updateWidgets();
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        updateWidgets();
    }

    private void updateWidgets() {
        // The box is refreshed only while unfocused and only when it differs, so the synced value
        // never overwrites what the user is typing.
        if (costBox != null && !costBox.isFocused()
                && !costBox.getValue().equals(Integer.toString(menu.requiredMedals()))) {
            // Suppresses the responder so that copying the server value does not send it back.
            syncing = true;
            costBox.setValue(Integer.toString(menu.requiredMedals()));
            syncing = false;
        }
        if (infiniteButton != null) {
            infiniteButton.setMessage(Component.literal("∞ " + (menu.infinitePayout() ? "ON" : "OFF")));
        }
        if (autoButton != null) {
            autoButton.setMessage(Component.literal("AUTO " + (menu.autoTrade() ? "ON" : "OFF")));
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling up over the box raises the cost by one, and scrolling down lowers it.
        if (costBox != null && costBox.isMouseOver(mouseX, mouseY) && scrollY != 0.0) {
            send(scrollY > 0.0
                    ? PrizeExchangeAdminMenu.COST_INCREASE
                    : PrizeExchangeAdminMenu.COST_DECREASE);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        g.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF18313D);
        slot(g, 80, 45);
        // Darker bands behind the stock row at y 84 and the received-medal row at y 120.
        g.fill(leftPos + 5, topPos + 79, leftPos + 171, topPos + 105, 0xFF0B1820);
        g.fill(leftPos + 5, topPos + 115, leftPos + 171, topPos + 141, 0xFF10232D);
        for (int column = 0; column < 9; column++) {
            slot(g, 8 + column * 18, 84);
            slot(g, 8 + column * 18, 120);
        }
        // The coordinates must match addPlayerSlots(inventory, 8, 158) in the menu.
        drawPlayerSlots(g, 8, 158);
    }

    private void drawPlayerSlots(GuiGraphics g, int left, int top) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                slot(g, left + column * 18, top + row * 18);
            }
        }
        for (int column = 0; column < 9; column++) {
            slot(g, left + column * 18, top + 58);
        }
    }

    private void slot(GuiGraphics g, int x, int y) {
        g.fill(leftPos + x - 1, topPos + y - 1, leftPos + x + 17, topPos + y + 17, 0xFF05090C);
        g.fill(leftPos + x, topPos + y, leftPos + x + 16, topPos + y + 16, 0xFF8A969C);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, title, 8, 5, 0xFFFFFF, false);
        // Each label sits beside the widget or slot row it describes: cost box, template slot,
        // stock row and medal row.
        g.drawString(font, Component.translatable("label.japanese_pachislot.prize_required_setting"),
                8, 25, 0xFFF2CF45, false);
        g.drawString(font, Component.translatable("label.japanese_pachislot.prize_item_setting"),
                8, 49, 0xFFF2CF45, false);
        g.drawString(font, Component.translatable("label.japanese_pachislot.prize_stock"),
                8, 72, 0xFFB8D8E8, false);
        g.drawString(font, Component.translatable("label.japanese_pachislot.prize_received_medals"),
                8, 108, 0xFFB8D8E8, false);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        // Shows item tooltips when hovering over slots.
        renderTooltip(guiGraphics, mouseX, mouseY);
    }
}
