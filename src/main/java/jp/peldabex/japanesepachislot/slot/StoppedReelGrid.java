/*
 * Records where each reel stopped and answers which symbol shows at a row or along a pay line.
 * Positions are normalized through the reel set once, at construction; at lookup the row offset is
 * added and the sum is passed to symbolAt as is.
 */
package jp.peldabex.japanesepachislot.slot;

import java.util.EnumMap;
import java.util.Map;

public final class StoppedReelGrid {
    private final ReelSet reels;
    private final EnumMap<SlotReel, Integer> positions;

    public StoppedReelGrid(ReelSet reels, Map<SlotReel, Integer> positions) {
        this.reels = reels;
        // Copying into an EnumMap means later changes to the caller's map do not reach the grid.
        this.positions = new EnumMap<>(SlotReel.class);
        for (var reel : SlotReel.values()) {
            var position = positions.get(reel);
            // A missing reel throws here, so every later lookup finds a position.
            if (position == null) {
                throw new IllegalArgumentException("Missing stopped reel: " + reel);
            }
            this.positions.put(reel, reels.normalizePosition(reel, position));
        }
    }

    public SlotSymbol symbol(SlotReel reel, ReelRow row) {
        return reels.symbolAt(reel, positions.get(reel) + row.positionOffset());
    }

    public SlotSymbol symbol(PayLine line, SlotReel reel) {
        return symbol(reel, line.rowFor(reel));
    }

    /**
     * True only when all three reels on the line show the given symbols; identity comparison is
     * enough for enum constants.
     */
    public boolean matches(
            PayLine line,
            SlotSymbol left,
            SlotSymbol center,
            SlotSymbol right
    ) {
        return symbol(line, SlotReel.LEFT) == left
                && symbol(line, SlotReel.CENTER) == center
                && symbol(line, SlotReel.RIGHT) == right;
    }
}
