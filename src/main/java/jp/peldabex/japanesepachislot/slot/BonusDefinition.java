/*
 * Immutable description of one held bonus, checked when built: it needs a non-blank id, a type
 * other than NONE, exactly one symbol per reel and a non-blank reel control id. Both lists are
 * copied on construction, and symbolFor reads the symbol at the reel's index.
 */
package jp.peldabex.japanesepachislot.slot;

import java.util.List;

/**
 * Static definition of one held bonus and its reel-control table.
 */
public record BonusDefinition(
        String id,
        SlotBonusType bonusType,
        List<SlotSymbol> bonusSymbols,
        String reelControlId,
        List<String> reachPatterns
) {
    /**
     * Shorthand for a bonus with no reach patterns.
     */
    public BonusDefinition(
            final String id,
            final SlotBonusType bonusType,
            final List<SlotSymbol> bonusSymbols,
            final String reelControlId
    ) {
        this(id, bonusType, bonusSymbols, reelControlId, List.of());
    }

    public BonusDefinition {
        if (id == null || id.isBlank()) {
            throw new IllegalArgumentException("Bonus id must not be blank");
        }
        if (bonusType == null || bonusType == SlotBonusType.NONE) {
            throw new IllegalArgumentException("A held bonus must have a bonus type");
        }
        // List.copyOf takes an unmodifiable snapshot and throws on a null list or null elements,
        // so later changes to the caller's list have no effect.
        bonusSymbols = List.copyOf(bonusSymbols);
        // One symbol for each SlotReel constant is required so that symbolFor can look up any reel
        // by reel.index().
        if (bonusSymbols.size() != SlotReel.values().length) {
            throw new IllegalArgumentException("Bonus symbols must contain left, center and right symbols");
        }
        if (reelControlId == null || reelControlId.isBlank()) {
            throw new IllegalArgumentException("A held bonus must carry a reel control id");
        }
        reachPatterns = List.copyOf(reachPatterns);
    }

    public SlotSymbol symbolFor(final SlotReel reel) {
        return bonusSymbols.get(reel.index());
    }
}
