package jp.peldabex.japanesepachislot.slot;

import java.util.List;
import java.util.Set;

/**
 * A complete replaceable combination row.
 */
public record PaytableEntry(
        String id,
        SlotRole role,
        SlotWinningRole winningRole,
        List<SlotSymbol> symbols,
        int payout,
        boolean replay,
        Pattern pattern,
        Set<ReelRow> leftRows
) {
    /**
     * @param symbols left, center and right symbols for {@code ALL_LINES}; for one-sided patterns
     *     a single configured anchor symbol
     * @param leftRows reel position matched where applicable
     */
    public PaytableEntry(
            String id,
            SlotRole role,
            SlotWinningRole winningRole,
            List<SlotSymbol> symbols,
            int payout,
            boolean replay,
            Pattern pattern,
            Set<ReelRow> leftRows
    ) {
        if (id == null || id.isBlank()) {
            throw new IllegalArgumentException("Paytable id must not be blank");
        }
        // Null and blank checks run before the copies below, so they fail with the entry id rather
        // than a bare exception.
        if (role == null || winningRole == null || pattern == null) {
            throw new IllegalArgumentException("Paytable role and pattern must not be null: " + id);
        }
        // The copies make the record immutable. List.copyOf and Set.copyOf reject a null
        // collection or null elements. Duplicate rows are collapsed.
        symbols = List.copyOf(symbols);
        leftRows = Set.copyOf(leftRows);
        if (payout < 0) {
            throw new IllegalArgumentException("Negative payout: " + id);
        }
        // ALL_LINES needs exactly one symbol per reel, because symbolFor indexes it by
        // reel.index().
        if (pattern == Pattern.ALL_LINES && symbols.size() != SlotReel.values().length) {
            throw new IllegalArgumentException("ALL_LINES role needs three symbols: " + id);
        }
        // LEFT_ONLY needs at least one symbol and one row. Symbols after the first are never read.
        // ALL_LINES entries may have an empty leftRows.
        if (pattern == Pattern.LEFT_ONLY && (symbols.isEmpty() || leftRows.isEmpty())) {
            throw new IllegalArgumentException("LEFT_ONLY role needs a symbol and rows: " + id);
        }
        this.id = id;
        this.role = role;
        this.winningRole = winningRole;
        this.symbols = symbols;
        this.payout = payout;
        this.replay = replay;
        this.pattern = pattern;
        this.leftRows = leftRows;
    }

    /** Returns the configured symbol for a reel; {@code LEFT_ONLY} entries always use their single symbol. */
    public SlotSymbol symbolFor(SlotReel reel) {
        // LEFT_ONLY always reads index 0, whichever reel is asked for.
        return symbols.get(this.pattern == Pattern.LEFT_ONLY ? 0 : reel.index());
    }

    /** How this entry is matched. */
    public enum Pattern {
        /** A symbol at every reel on the configured payline. */
        ALL_LINES,
        /** A single symbol at the listed rows of the left reel. */
        LEFT_ONLY
    }
}
