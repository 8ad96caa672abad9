/*
 * Immutable flag record checked when built: the id, role, bonus type and reel control id are
 * required. A held bonus id must be present exactly when the bonus type is not NONE. The reach
 * pattern list is copied.
 */
package jp.peldabex.japanesepachislot.slot;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/** Internal role/bonus/reel flag produced by the settings probability draw. */
public record GameFlagDefinition(
        String id,
        SlotRole role,
        SlotBonusType bonusType,
        @Nullable String heldBonusId,
        String reelControlId,
        List<String> reachPatterns
) {
    public GameFlagDefinition {
        if (id == null || id.isBlank()) {
            throw new IllegalArgumentException("Game flag id must not be blank");
        }
        if (role == null) {
            throw new IllegalArgumentException("Game flag role must not be null");
        }
        if (bonusType == null) {
            throw new IllegalArgumentException("Game flag bonus type must not be null");
        }
        // These two checks together tie heldBonusId to bonusType, so hasBonus() being true means
        // heldBonusId is non-blank.
        if (bonusType == SlotBonusType.NONE && heldBonusId != null) {
            throw new IllegalArgumentException("A non-bonus flag cannot carry a held bonus id");
        }
        if (bonusType != SlotBonusType.NONE && (heldBonusId == null || heldBonusId.isBlank())) {
            throw new IllegalArgumentException("A bonus flag must carry a held bonus id");
        }
        if (reelControlId == null || reelControlId.isBlank()) {
            throw new IllegalArgumentException("A game flag must carry a reel control id");
        }
        reachPatterns = List.copyOf(reachPatterns);
    }

    public boolean hasBonus() {
        return bonusType != SlotBonusType.NONE;
    }

    public @Nullable String heldBonusId() {
        return heldBonusId;
    }
}
