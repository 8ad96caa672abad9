/*
 * Holds reel control data for one id: an optional preferred symbol per reel and up to four
 * bottom-slip tables, each either empty or exactly 21 slips from 0 to MAX_SLIP. firstStop picks
 * the table for a reel, using the alternate centre table only when asked for and non-empty, then
 * adds the slip found at the input's index to the input and wraps at 21. An empty table yields
 * null, so that reel gets no fixed stop.
 */
package jp.peldabex.japanesepachislot.slot;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Declarative reel control data. Lookup targets are expressed as deterministic bottom-slip numbers.
 */
public record ReelControlDefinition(
        String id,
        Map<SlotReel, SlotSymbol> preferredSymbols,
        List<Integer> leftBottomSlips,
        List<Integer> centerBottomSlips,
        List<Integer> rightBottomSlips,
        List<Integer> alternateCenterBottomSlips
) {
    /**
     * Tables not given default to empty lists through the constructor chain.
     */
    public ReelControlDefinition(String id, Map<SlotReel, SlotSymbol> preferredSymbols) {
        this(id, preferredSymbols, List.of());
    }

    public ReelControlDefinition(
            String id,
            Map<SlotReel, SlotSymbol> preferredSymbols,
            List<Integer> leftBottomSlips
    ) {
        this(id, preferredSymbols, leftBottomSlips, List.of(), List.of(), List.of());
    }

    public ReelControlDefinition {
        if (id == null || id.isBlank()) {
            throw new IllegalArgumentException("Reel control id must not be blank");
        }
        // Copied so the record keeps its own unmodifiable map.
        preferredSymbols = Map.copyOf(preferredSymbols);
        leftBottomSlips = validated(leftBottomSlips, id);
        centerBottomSlips = validated(centerBottomSlips, id);
        rightBottomSlips = validated(rightBottomSlips, id);
        alternateCenterBottomSlips = validated(alternateCenterBottomSlips, id);
    }

    /**
     * An empty list passes; a non-empty one must have 21 entries, each within 0..MAX_SLIP.
     */
    private static List<Integer> validated(List<Integer> values, String id) {
        values = List.copyOf(values);
        if (!values.isEmpty()
                && (values.size() != 21
                || values.stream().anyMatch(value -> value < 0 || value > ReelController.MAX_SLIP))
        ) {
            throw new IllegalArgumentException("Bottom slip table must contain 21 integers in 0..4: " + id);
        }
        return values;
    }

    /** The symbol preferred for the given reel, if any. */
    public @Nullable SlotSymbol preferredSymbol(SlotReel reel) {
        return preferredSymbols.get(reel);
    }

    /** Left reel stop for the given 1..21 centre input. */
    public @Nullable Integer leftStop(int centerInput) {
        return firstStop(SlotReel.LEFT, centerInput, false);
    }

    /** Returns a deterministic stop number for the requested reel, or null when it has no slip table. */
    public @Nullable Integer firstStop(
            SlotReel reel,
            int centerInput,
            boolean useAlternateCenterTable
    ) {
        List<Integer> slips = bottomSlips(reel, useAlternateCenterTable);
        if (slips.isEmpty()) {
            return null;
        }
        // Input 21 reads slips[20]; with slip 3 the stop is (21 + 3) mod 21 = 3. Input 1 with slip
        // 0 gives 1, so stops fall in 0..20.
        return Math.floorMod(
                centerInput + slips.get(Math.floorMod(centerInput - 1, 21)),
                21
        );
    }

    public List<Integer> bottomSlips(SlotReel reel, boolean useAlternateCenterTable) {
        return switch (reel) {
            case LEFT -> leftBottomSlips;
            case CENTER -> useAlternateCenterTable && !alternateCenterBottomSlips.isEmpty()
                    ? alternateCenterBottomSlips
                    : centerBottomSlips;
            case RIGHT -> rightBottomSlips;
        };
    }
}
