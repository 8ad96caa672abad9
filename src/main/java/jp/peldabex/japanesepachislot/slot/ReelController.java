package jp.peldabex.japanesepachislot.slot;

import java.util.List;
import java.util.OptionalInt;
import java.util.stream.IntStream;

/** Computes reel stops within the maximum slip. */
public final class ReelController {
    public static final int MAX_SLIP = 4;

    private final ReelSet reelSet;

    public ReelController(ReelSet reelSet) {
        this.reelSet = reelSet;
    }

    /**
     * Returns {@code pushIn, +1, +2, +3, +4}, normalized. The player input itself is included as an
     * immediate stop.
     */
    public List<Integer> stopCandidates(SlotReel reel, int inputPosition) {
        // Candidates are listed by slip from 0 to 4, and callers take the first one that fits.
        // They wrap around the strip: input 19 on a 21-symbol strip gives 19, 20, 0, 1, 2.
        return IntStream.rangeClosed(0, MAX_SLIP)
                .map(slip -> reelSet.normalizePosition(reel, inputPosition + slip))
                .boxed()
                .toList();
    }

    /** Convenience for the middle row. */
    public int calculateSymbolStop(SlotReel reel, int inputPosition, SlotSymbol expectedSymbol) {
        return calculateSymbolStop(reel, inputPosition, expectedSymbol, ReelRow.MIDDLE);
    }

    /**
     * Picks the first trajectory whose selected row contains {@code expectedSymbol}.
     */
    public int calculateSymbolStop(
            SlotReel reel,
            int inputPosition,
            SlotSymbol expectedSymbol,
            ReelRow row
    ) {
        // The input is normalised first so the fallback return value is always a valid strip
        // position.
        int input = reelSet.normalizePosition(reel, inputPosition);
        for (int candidate : stopCandidates(reel, input)) {
            // The row offset moves the check off the centre cell: for TOP, candidate c is checked
            // at strip position c+1.
            if (reelSet.symbolAt(reel, candidate + row.positionOffset()) == expectedSymbol) {
                return candidate;
            }
        }
        // No candidate reaches the symbol: stop at the input position.
        return input;
    }

    /**
     * Finds the first landing whose middle row avoids a symbol.
     */
    public OptionalInt calculateSymbolKickStop(
            SlotReel reel,
            int inputPosition,
            SlotSymbol avoidedSymbol
    ) {
        int input = reelSet.normalizePosition(reel, inputPosition);
        for (int candidate : stopCandidates(reel, input)) {
            // Only the middle row is checked. The result is empty when all five candidates show
            // the avoided symbol.
            if (reelSet.symbolAt(reel, candidate) != avoidedSymbol) {
                return OptionalInt.of(candidate);
            }
        }
        return OptionalInt.empty();
    }
}
