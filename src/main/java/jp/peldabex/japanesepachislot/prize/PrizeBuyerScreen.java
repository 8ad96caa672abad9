/*
 * Client screen for PrizeBuyerMenu. It draws flat grey slot frames at the same offsets the menu
 * gives its slots, labels each rate row with a tier label and its prize item, and adds buttons
 * that send menu button ids to the server. Admin mode gets a minus and a plus per row sending
 * 10+2·row and 11+2·row. Normal mode gets a single button sending 0, which triggers the exchange.
 */
package jp.peldabex.japanesepachislot.prize;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class PrizeBuyerScreen extends AbstractContainerScreen<PrizeBuyerMenu> {
    /**
     * Height 214 matches the background fill and leaves room for the hotbar row at y 190.
     */
    public PrizeBuyerScreen(PrizeBuyerMenu menu, Inventory inventory, Component title) { super(menu, inventory, title); imageHeight = 214; }
    /**
     * Sends nothing while the client has no game mode.
     */
    private void send(int id) { if (minecraft != null && minecraft.gameMode != null) minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id); }
    @Override protected void init() { super.init();
        if (menu.admin) for (int i = 0; i < 3; i++) { final int row = i;
            addRenderableWidget(Button.builder(Component.literal("-"), b -> send(10 + row * 2)).bounds(leftPos + 126, topPos + 21 + i * 27, 18, 18).build());
            addRenderableWidget(Button.builder(Component.literal("+"), b -> send(11 + row * 2)).bounds(leftPos + 148, topPos + 21 + i * 27, 18, 18).build());
        } else addRenderableWidget(Button.builder(Component.literal("OK（全て買取）"), b -> send(0)).bounds(leftPos + 38, topPos + 101, 100, 20).build());
    }
    /**
     * Draws an 18-pixel dark border around a 16-pixel light square at (x, y), one item slot's
     * footprint.
     */
    private void slot(GuiGraphics g, int x, int y) { g.fill(leftPos + x - 1, topPos + y - 1, leftPos + x + 17, topPos + y + 17, 0xFF555555); g.fill(leftPos + x, topPos + y, leftPos + x + 16, topPos + y + 16, 0xFFAAAAAA); }
    @Override protected void renderBg(GuiGraphics g, float partial, int mouseX, int mouseY) { g.fill(leftPos, topPos, leftPos + 176, topPos + 214, 0xFFDFE3E3); for (int i=0;i<3;i++) slot(g,104,22+i*27); for (int r=0;r<3;r++) for(int c=0;c<9;c++) slot(g,8+c*18,132+r*18); for(int c=0;c<9;c++) slot(g,8+c*18,190); }
    @Override protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(this.font, this.title, 8, 6, 0xFF202830, false);
        String[] prefix = {"大景品", "中景品", "小景品"};
        // Rows at y 24, 51 and 78 line up with the rate slots at 22+27i. Only normal mode prints
        // the rate count as text beside the slot.
        for (int i=0;i<3;i++) { int y=24+i*27; g.drawString(this.font, prefix[i], 8, y, 0xFF202830, false); g.renderItem(new ItemStack(PrizeBuyerBlockEntity.prize(i)), 48, y-2); g.drawString(this.font, "→", 78, y, 0xFF202830, false); if(!menu.admin) g.drawString(this.font, "×"+menu.getSlot(i).getItem().getCount(), 128, y, 0xFF202830, false);}
        if(menu.admin) g.drawString(this.font, "手持ちアイテムで枠をクリック", 8, 105, 0xFF202830, false);
        g.drawString(this.font, this.playerInventoryTitle, 8, 122, 0xFF202830, false);
    }
    /**
     * Tooltips are drawn after super.render so they appear above slots and widgets.
     */
    @Override public void render(GuiGraphics g, int mouseX, int mouseY, float partial) { super.render(g,mouseX,mouseY,partial); renderTooltip(g,mouseX,mouseY); }
}
