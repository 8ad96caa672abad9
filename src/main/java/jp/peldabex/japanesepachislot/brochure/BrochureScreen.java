/*
 * Client screen that draws a brochure on a paper-coloured panel inside a clipped, scrollable area.
 * It shows the reel strips in three columns with the aiming notes beside them, then the details
 * and a lamp image below. Layout is written for a fixed 360-wide space and scaled to the panel
 * width. renderBg both draws the content and measures it into contentHeight, which renderBg and
 * mouseScrolled use to clamp scrollAmount and size the scrollbar.
 */
package jp.peldabex.japanesepachislot.brochure;

import com.mojang.blaze3d.systems.RenderSystem;

import jp.peldabex.japanesepachislot.api.client.MachinePresentation;
import jp.peldabex.japanesepachislot.slot.SlotMachineBlockEntity;
import jp.peldabex.japanesepachislot.slot.SlotReel;
import jp.peldabex.japanesepachislot.slot.SlotSymbol;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public final class BrochureScreen extends AbstractContainerScreen<BrochureMenu> {
    private static final int PAPER = 0xFFF7F0DB;
    private static final int INK = 0xFF24312D;
    private static final int GOLD = 0xFFC59B3D;
    private double scrollAmount;
    private int contentHeight = 650;
    private float scale = 1.0F;

    public BrochureScreen(BrochureMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        // The panel is at most 360 by 470 and leaves an 8 pixel margin on each side of smaller
        // windows; a 300 wide window gives imageWidth 284 and scale about 0.79. Sizes must be set
        // before super.init, which positions the panel from them.
        imageWidth = Math.min(360, width - 16);
        imageHeight = Math.min(470, height - 16);
        scale = imageWidth / 360.0F;
        super.init();
        addRenderableWidget(Button.builder(Component.literal("閉じる"), button -> onClose())
                .bounds(leftPos + imageWidth - 58, topPos + imageHeight - 21, 52, 18)
                .build());
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Null when the client has no level or the block at machinePos is not a machine.
     */
    private SlotMachineBlockEntity machine() {
        return minecraft.level != null
                && minecraft.level.getBlockEntity(menu.machinePos) instanceof SlotMachineBlockEntity machine
                ? machine : null;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.fill(leftPos - 2, topPos - 2, leftPos + imageWidth + 2, topPos + imageHeight + 2, GOLD);
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, PAPER);
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + 24, 0xFF183E32);
        graphics.drawCenteredString(font, title, leftPos + imageWidth / 2, topPos + 8, 0xFFFFE4A0);
        graphics.drawString(font, "ホイールでスクロール", leftPos + 7, topPos + imageHeight - 15, INK, false);

        // The viewport leaves out the 25 pixel header and footer bands. scrollAmount is in layout
        // units: with viewport 420, scale 1 and contentHeight 650 it stops at 230. contentHeight
        // here is the previous frame's value, starting at 650.
        int viewport = imageHeight - 50;
        scrollAmount = Math.max(0, Math.min(scrollAmount, Math.max(0.0F, contentHeight - viewport / scale)));
        graphics.enableScissor(leftPos, topPos + 25, leftPos + imageWidth, topPos + imageHeight - 25);
        graphics.pose().pushPose();
        graphics.pose().translate(leftPos, topPos + 26, 0);
        graphics.pose().scale(scale, scale, 1);
        // Applied after the scale, so this shift is in layout units, matching the clamp.
        graphics.pose().translate(0, -scrollAmount, 0);

        var machine = machine();
        var content = machine == null ? null : menu.content;
        if (content == null) {
            graphics.drawString(font, "この機種のパンフはまだ登録されていません。", 12, 20, INK, false);
            contentHeight = 80;
        } else {
            text(graphics, "リール配列", 12, 9, GOLD);
            int columnWidth = 69;
            int rowHeight = 18;
            int rows = 0;
            for (var reel : SlotReel.values()) {
                var symbols = content.reels().strip(reel);
                rows = Math.max(rows, symbols.size());
                int x = 12 + reel.index() * columnWidth;
                text(graphics, switch (reel) {
                    case LEFT -> "左リール";
                    case CENTER -> "中リール";
                    case RIGHT -> "右リール";
                }, x, 25, INK);
                // Rows run from the last stop up to the first, numbered from 1: for a 21-symbol
                // strip the top row shows index 20 labelled 21.
                for (int visible = 0; visible < symbols.size(); visible++) {
                    int stop = symbols.size() - 1 - visible;
                    int y = 40 + visible * rowHeight;
                    graphics.fill(x, y, x + columnWidth - 6, y + rowHeight - 1, 0xFFFFFFFF);
                    graphics.drawString(font, String.format("%02d", stop + 1), x + 1, y + 5, 0xFF777777, false);
                    symbol(graphics, machine, symbols.get(stop), x + 16, y + 1);
                }
            }
            // rows holds the longest strip, so the divider and the section below clear every
            // column.
            graphics.fill(221, 25, 222, 40 + rows * rowHeight, GOLD);

            // wrapped returns the y below its last line, which chains headings and lines downward.
            int rightY = wrapped(graphics, "通常時の狙い目", 230, 27, 120, GOLD) + 10;
            for (var line : content.aiming()) {
                rightY = wrapped(graphics, line, 230, rightY, 116, INK) + 12;
            }
            symbol(graphics, machine, SlotSymbol.BAR, 252, rightY + 8);

            int bottom = 40 + rows * rowHeight + 18;
            graphics.fill(12, bottom, 348, bottom + 1, GOLD);
            bottom = wrapped(graphics, "打ち方・ボーナス告知方法", 12, bottom + 13, 330, INK) + 12;
            for (var line : content.details()) {
                bottom = wrapped(graphics, "・" + line, 12, bottom, 330, INK) + 10;
            }
            var lamp = MachinePresentation.chanceLamp(machine, texture("boom"));
            graphics.flush();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            graphics.blit(lamp, 12, bottom, 124, 88, 0f, 0f, 1, 1, 1, 1);
            RenderSystem.disableBlend();
            // Stores the full height, including the 88-high lamp and 16 padding, for the next
            // clamp and scrollbar.
            contentHeight = bottom + 88 + 16;
        }
        graphics.pose().popPose();
        graphics.disableScissor();
        // The thumb's length is the visible fraction of the track, at least 12, and its offset is
        // the scroll fraction; Math.max(1, ...) keeps the divisor above zero.
        if (contentHeight > viewport / scale) {
            int scrollbarHeight = viewport - 4;
            int thumbHeight = Math.max(12, (int) (scrollbarHeight * (viewport / scale) / contentHeight));
            int thumbY = topPos + 27 + (int) ((scrollbarHeight - thumbHeight)
                    * scrollAmount / Math.max(1, contentHeight - viewport / scale));
            graphics.fill(leftPos + imageWidth - 3, thumbY, leftPos + imageWidth - 1,
                    thumbY + thumbHeight, GOLD);
        }
    }

    private void text(GuiGraphics graphics, String value, int x, int y, int color) {
        graphics.drawString(font, value, x, y, color, false);
    }

    private int wrapped(GuiGraphics graphics, String value, int x, int y, int width, int color) {
        for (var line : font.split(Component.literal(value), width)) {
            graphics.drawString(font, line, x, y, color, false);
            y += 12;
        }
        return y;
    }

    private static ResourceLocation texture(String id) {
        return ResourceLocation.fromNamespaceAndPath(
                "japanese_pachislot",
                "textures/gui/slot/" + id + ".png"
        );
    }

    /**
     * A machine-supplied symbol is scaled to 14 high, keeping its aspect (32 by 16 becomes 28
     * wide), and centred in a 44 wide cell. ENDERMAN draws the 8 by 8 region at (8,8) of the
     * enderman texture on a black square.
     */
    private void symbol(GuiGraphics graphics, SlotMachineBlockEntity machine, SlotSymbol symbol, int x, int y) {
        var custom = MachinePresentation.symbol(machine, symbol);
        if (custom != null) {
            int width = Math.max(1, custom.width() * 14 / custom.height());
            graphics.blit(custom.texture(), x + (44 - width) / 2, y, width, 14, custom.u(), custom.v(),
                    custom.sourceWidth(), custom.sourceHeight(), custom.textureWidth(), custom.textureHeight());
            return;
        }
        if (symbol == SlotSymbol.ENDERMAN) {
            graphics.fill(x + 15, y, x + 29, y + 14, 0xFF000000);
            graphics.blit(ResourceLocation.withDefaultNamespace("textures/entity/enderman/enderman.png"),
                    x + 15, y, 14, 14, 8f, 8f, 8, 8, 64, 32);
            return;
        }
        int width = switch (symbol) {
            case SEVEN, BAR -> 36;
            case CHERRY -> 19;
            case REPLAY -> 24;
            default -> 14;
        };
        graphics.blit(texture(symbol.id()), x + (44 - width) / 2, y, width, 14, 0f, 0f, 1, 1, 1, 1);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // Outside the panel the default handling runs; inside, each unit of deltaY moves 30 layout
        // units within the same range renderBg uses.
        if (mouseX < leftPos || mouseX >= leftPos + imageWidth || mouseY < topPos || mouseY >= topPos + imageHeight) {
            return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
        }
        scrollAmount = Math.max(0, Math.min(scrollAmount - deltaY * 30,
                Math.max(0, contentHeight - (imageHeight - 50) / scale)));
        return true;
    }
}
