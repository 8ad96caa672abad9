/*
 * Drives a client-side settings panel for a slot machine menu. Most buttons send a numeric button
 * id to the server-side container, while the flag-window button flips a client-local static switch
 * in TestFlagPanel. Button enablement is recomputed from the menu's getters at init and on every
 * container tick, so it follows values that change after earlier clicks. Labels and the background
 * are redrawn each frame from the same getters, and text sits in panel-relative coordinates beside
 * the matching buttons.
 */
package jp.peldabex.japanesepachislot.client;

import java.util.Locale;

import jp.peldabex.japanesepachislot.menu.SlotMachineMaintenanceMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class SlotMachineMaintenanceScreen extends AbstractContainerScreen<SlotMachineMaintenanceMenu> {
    private Button upButton;
    private Button downButton;
    private Button testButton;
    private Button flagButton;
    private Button volumeDownButton;
    private Button volumeUpButton;
    private Button reelPredictionButton;
    private Button strictReelsButton;

    public SlotMachineMaintenanceScreen(SlotMachineMaintenanceMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The base class centres the panel from these sizes during init, which produces the
        // leftPos and topPos that every widget and fill below is offset from.
        imageWidth = 302;
        imageHeight = 236;
        inventoryLabelY = 10000;
    }

    /**
     * Offsets are relative to the panel, so this only gives correct positions when called after
     * super.init has computed leftPos and topPos; the Button passed to the press handler is
     * ignored.
     */
    private Button button(String text, int x, int y, int w, int h, Runnable action) {
        return addRenderableWidget(Button.builder(Component.literal(text), ignored -> action.run()).bounds(leftPos + x, topPos + y, w, h).build());
    }

    @Override
    protected void init() {
        super.init();
        // Each click carries only its id: 0 up, 1 down, 2 test mode, 3 and 4 volume, 5 reel
        // prediction, 6 strict reels.
        upButton = button("▲", 92, 26, 36, 18, () -> send(0));
        downButton = button("▼", 92, 70, 36, 18, () -> send(1));
        volumeDownButton = button("-", 164, 92, 24, 18, () -> send(3));
        volumeUpButton = button("+", 256, 92, 24, 18, () -> send(4));
        testButton = button("切替", 164, 116, 36, 18, () -> send(2));
        // This toggle sends nothing and only flips a static field, so the choice persists on this
        // client across screens and is never seen by the server.
        flagButton = button("切替", 164, 138, 36, 18, () -> TestFlagPanel.enabled = !TestFlagPanel.enabled);
        flagButton.setTooltip(Tooltip.create(Component.literal("成立フラグ小窓を表示・非表示（通常プレイでも有効）\nこのクライアントのみ。ゲーム終了でONに戻ります。")));
        reelPredictionButton = button("切替", 164, 160, 36, 18, () -> send(5));
        reelPredictionButton.setTooltip(Tooltip.create(Component.literal("クライアント側で停止位置を予測して、通信待ちを軽減します。")));
        strictReelsButton = button("切替", 164, 182, 36, 18, () -> send(6));
        strictReelsButton.setTooltip(Tooltip.create(Component.literal("OFF: クリック時の図柄位置を優先（ラグ対策）\nON: 時刻・位置を厳密に検証\n操作権限・停止順・二重操作は常に検証")));
        button("閉じる", 111, 210, 80, 20, this::onClose);
        updateButtons();
    }

    /**
     * With no client or game mode the click is silently dropped; otherwise the container id and
     * button id are sent on.
     */
    private void send(int id) {
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    private void updateButtons() {
        // Setting buttons span 1 to 9 and volume buttons 0 to 100: at setting 9 the up button is
        // greyed, and at volume 0 the minus button is.
        upButton.active = menu.getSetting() < 9;
        downButton.active = menu.getSetting() > 1;
        volumeDownButton.active = menu.getBonusMusicVolume() > 0;
        volumeUpButton.active = menu.getBonusMusicVolume() < 100;
        flagButton.active = true; // クライアントローカルなので常に操作可能
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        updateButtons();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // The inner panel spans y 24 to 204, and the black box from x 90 to 130 sits behind the
        // setting digit centred at x 110.
        g.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF202020);
        g.renderOutline(leftPos, topPos, imageWidth, imageHeight, 0xFF8C8C8C);
        g.fill(leftPos + 12, topPos + 24, leftPos + imageWidth - 12, topPos + 204, 0xFF303030);
        g.fill(leftPos + 90, topPos + 46, leftPos + 130, topPos + 68, 0xFF080808);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // Coordinates here are panel-relative, so imageWidth / 2 = 151 centres the title.
        g.drawCenteredString(font, Component.translatable("screen.japanese_pachislot.machine_setting"), imageWidth / 2, 8, 0xFFFFFF);
        g.drawString(font, "設定", 28, 53, 0xFFFFFF, false);
        // Settings 7 and above are drawn red, and lower ones yellow.
        g.drawCenteredString(font, Integer.toString(menu.getSetting()), 110, 53, menu.getSetting() >= 7 ? 0xFF5555 : 0xFFFF66);
        String payout = menu.isTestMode() ? "TEST" : format(menu.getExpectedPayoutRate()) + " %";
        g.drawString(font, "機械割  " + payout, 160, 33, 0xFFFFBB, false);
        g.drawString(font, "BIG  " + denominator(menu.getBigDenominator()), 160, 51, 0xFFFFFF, false);
        g.drawString(font, "REG  " + denominator(menu.getRegDenominator()), 160, 69, 0xFFFFFF, false);
        g.drawString(font, "BGM VOLUME", 26, 97, 0xFFFFFF, false);
        g.drawCenteredString(font, menu.getBonusMusicVolume() + " %", 222, 97, 0xFFFFFF);
        row(g, "テストモード", 121, menu.isTestMode());
        row(g, "フラグ判別", 143, TestFlagPanel.enabled);
        row(g, "REEL PREDICTION", 165, menu.isReelPredictionEnabled());
        row(g, "リール不正操作防止", 187, menu.isStrictReelValidationEnabled());
    }

    /**
     * Each row's y is its toggle button's y plus 5 (116 gives 121), so the label and state text
     * line up vertically with that button.
     */
    private void row(GuiGraphics g, String label, int y, boolean on) {
        g.drawString(font, label, 26, y, 0xFFFFFF, false);
        g.drawString(font, on ? "現在 ON" : "現在 OFF", 212, y, on ? 0xA8EFAD : 0xBBBBBB, false);
    }

    /**
     * Values are shown with one decimal, so 287.44 becomes "1 / 287.4".
     */
    private static String denominator(double value) {
        return "1 / " + format(value);
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator whatever the client's locale is.
     */
    private static String format(double value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }
}
