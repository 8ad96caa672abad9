/*
 * Draws a small client-only window showing the current game's flag and any carried-over bonus from
 * a SlotMachineMenu. It is sized and placed by the width, x and buttonY helpers. It appears only
 * while the static enabled switch, toggled from the maintenance screen, is on.
 */
package jp.peldabex.japanesepachislot.client;

import jp.peldabex.japanesepachislot.menu.SlotMachineMenu;
import jp.peldabex.japanesepachislot.slot.BonusDefinition;
import jp.peldabex.japanesepachislot.slot.GameFlagDefinition;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

final class TestFlagPanel {
    /** 成立フラグ小窓の表示状態。クライアントごとに独立して切り替え可能。 */
    static boolean enabled = false;

    private TestFlagPanel() {
    }

    static int width(int screenWidth) { return Math.min(54, Math.max(1, screenWidth - 8)); }
    /**
     * Prefers a spot 6 pixels left of the panel, clamped to a 4-pixel screen margin: screen width
     * 400 and left 100 give min(40, 342) = 40.
     */
    static int x(int screenWidth, int left) { return Math.max(4, Math.min(left - width(screenWidth) - 6, screenWidth - width(screenWidth) - 4)); }
    static int buttonY(int screenHeight, int top) { return Math.max(0, Math.min(top + 220, screenHeight - 24)); }

    /**
     * Flag ids and their bonus ids map to the same label, so the current flag and the held bonus
     * read alike; unknown ids show as they are.
     */
    private static String name(String id) {
        return switch (id) {
            case "flag_a", "big_a" -> "BIG";
            case "flag_big_sandwich", "big_sandwich" -> "BIG_A";
            case "flag_c", "big_c" -> "BIG_C";
            case "flag_b", "reg_b" -> "REG";
            case "flag_reg_sandwich", "reg_sandwich" -> "REG_A";
            case "flag_d", "reg_d" -> "REG_C";
            default -> id;
        };
    }

    static void draw(GuiGraphics g, Font font, SlotMachineMenu menu, int x, int buttonY, int width) {
        if (!enabled) return;
        // The 60-pixel window sits 64 pixels above buttonY, clamped to the screen top.
        int y = Math.max(0, buttonY - 64);
        g.pose().pushPose();
        // Raising z draws the window in front of GUI content drawn at lower depth.
        g.pose().translate(0.0F, 0.0F, 400.0F);
        g.fill(x, y, x + width, y + 60, 0xF010171C);
        g.renderOutline(x, y, width, 60, 0xFFC5A64B);
        line(g, font, "成立フラグ", x + 5, y + 5, width - 10, 0xFFE5C76A);
        GameFlagDefinition flag = menu.getCurrentGameFlag();
        // The switch expression has no default, so adding a role constant fails compilation until
        // it gets a label here.
        String current = flag.hasBonus() ? name(flag.id()) : switch (flag.role()) {
            case NONE -> "ハズレ";
            case REPLAY -> "リプレイ";
            case BELL -> "ベル";
            case CHERRY -> "チェリー";
            case WATERMELON -> "クリーパー";
            case ENDERMAN -> "エンダーマン";
        };
        line(g, font, current, x + 5, y + 20, width - 10, 0xFFFFFFFF);
        BonusDefinition held = menu.getHeldBonusDefinition();
        line(g, font, "持越", x + 5, y + 35, width - 10, 0xFFB5D6E4);
        line(g, font, held == null ? "なし" : name(held.id()), x + 5, y + 47, width - 10, 0xFFB5D6E4);
        g.pose().popPose();
    }

    private static void line(GuiGraphics g, Font font, String text, int x, int y, int width, int color) {
        // Shrinks text to fit but never enlarges it, so 88 pixels of text in a width of 44 gives
        // 0.5; the Math.max guards keep an empty string from dividing by zero.
        float scale = Math.min(1.0F, (float) Math.max(1, width) / Math.max(1, font.width(text)));
        g.pose().pushPose();
        g.pose().translate(x, y, 0.0F);
        g.pose().scale(scale, scale, 1.0F);
        g.drawString(font, text, 0, 0, color, false);
        g.pose().popPose();
    }
}
