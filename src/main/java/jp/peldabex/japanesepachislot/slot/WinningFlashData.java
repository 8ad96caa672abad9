/*
 * Packs which pay lines and which reel cells should flash into two int bit masks: bit
 * line.ordinal() in the line mask, and one bit per reel-and-row cell from cellBit in the symbol
 * mask.
 */
package jp.peldabex.japanesepachislot.slot;

import java.util.List;

public record WinningFlashData(int lineMask, int symbolMask) {
    public static WinningFlashData normal(List<GameResultController.LineWin> wins) {
        var lines = 0;
        var symbols = 0;
        for (var win : wins) {
            var line = win.line();
            lines |= 1 << line.ordinal();
            // A cherry win lights only the left reel's cell on its line; other wins light all
            // three cells.
            if (win.role() == SlotWinningRole.CHERRY) {
                symbols |= cellBit(SlotReel.LEFT, line.rowFor(SlotReel.LEFT));
                continue;
            }
            for (var reel : SlotReel.values()) {
                symbols |= cellBit(reel, line.rowFor(reel));
            }
        }
        return new WinningFlashData(lines, symbols);
    }

    public static WinningFlashData bonus(PayLine line) {
        var symbols = 0;
        for (var reel : SlotReel.values()) {
            symbols |= cellBit(reel, line.rowFor(reel));
        }
        return new WinningFlashData(1 << line.ordinal(), symbols);
    }

    /**
     * Numbers cells reel by reel: reel index times row count plus row ordinal. If ReelRow had
     * three values, the CENTER reel at row ordinal 2 would be bit 5.
     */
    public static int cellBit(SlotReel reel, ReelRow row) {
        return 1 << (reel.index() * ReelRow.values().length + row.ordinal());
    }
}
