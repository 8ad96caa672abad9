/*
 * Static checks for who may operate a machine and which state to fall back to after an interrupted
 * spin.
 */
package jp.peldabex.japanesepachislot.slot;

import java.util.UUID;

public final class SlotMachineSecurityRules {
    /**
     * Kept squared so callers compare squared distances without a square root.
     */
    public static final double MAX_USE_DISTANCE_SQUARED = 8.0 * 8.0;

    private SlotMachineSecurityRules() {
    }

    public static boolean canUse(
            UUID activePlayer,
            UUID requester,
            double distanceSquared
    ) {
        return activePlayer != null
                && activePlayer.equals(requester)
                && Double.isFinite(distanceSquared)
                && distanceSquared <= MAX_USE_DISTANCE_SQUARED;
    }

    /**
     * Bonus wins first; otherwise bet 0 with credit 5 still gives BET_READY, and IDLE needs both
     * at or below 0.
     */
    public static SlotGameState safeStateAfterInterruptedSpin(boolean bonusActive, int betAmount, int credit) {
        if (bonusActive) {
            return SlotGameState.BONUS;
        }
        return betAmount <= 0 && credit <= 0 ? SlotGameState.IDLE : SlotGameState.BET_READY;
    }
}
