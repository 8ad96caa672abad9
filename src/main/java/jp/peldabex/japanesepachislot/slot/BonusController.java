/*
 * Resolves bonus games without keeping any state: the caller passes the bonus type and the running
 * total paid so far, and resolveGame returns this game's payout, the new total and whether the
 * bonus has ended. payoutLimit gives resolveGame its cap; NONE maps to 0, which resolveGame treats
 * as already finished. selectGameFlag picks the in-bonus flag from a random integer.
 */
package jp.peldabex.japanesepachislot.slot;

/**
 * Pure BIG/REG state accounting.
 *
 * <p>Each won bonus game pays a fixed 14 credits until the BIG or REG payout
 * limit is reached.</p>
 */
public final class BonusController {
    public static final int PAYOUT_PER_GAME = 14;
    public static final int BIG_PAYOUT_LIMIT = 250;
    public static final int REG_PAYOUT_LIMIT = 100;
    public static final int BONUS_ROLE_RATIO_TOTAL = 5;

    private BonusController() {
    }

    public static GameFlagDefinition selectGameFlag(final int roleRandom) {
        // floorMod keeps negative inputs in 0..4, so exactly one residue in five (for example -5,
        // 0 or 5) gives CHERRY and the other four give BELL.
        return Math.floorMod(roleRandom, BONUS_ROLE_RATIO_TOTAL) == 0 ? GameFlagTable.CHERRY : GameFlagTable.BELL;
    }

    /** Resolve one bonus game, assuming the bonus role was won. */
    public static BonusGameResult resolveGame(final SlotBonusType bonusType, final int totalOut) {
        return resolveGame(bonusType, totalOut, true);
    }

    public static BonusGameResult resolveGame(final SlotBonusType bonusType, final int totalOut,
                                              final boolean bonusRoleWon) {
        final int limit = payoutLimit(bonusType);
        if (limit <= 0 || totalOut >= limit) {
            // A reached limit or a NONE type pays nothing and reports finished; a negative total
            // is reported as 0.
            return new BonusGameResult(0, Math.max(0, totalOut), true);
        }
        if (!bonusRoleWon) {
            return new BonusGameResult(0, Math.max(0, totalOut), false);
        }
        final int payout = PAYOUT_PER_GAME;
        final int nextTotal = totalOut + payout;
        // The payout is not trimmed to the limit, so the total can overshoot: REG at 98 pays 14,
        // reaches 112 and finishes.
        return new BonusGameResult(payout, nextTotal, nextTotal >= limit);
    }

    public static int payoutLimit(final SlotBonusType bonusType) {
        return switch (bonusType) {
            case BIG -> BIG_PAYOUT_LIMIT;
            case REG -> REG_PAYOUT_LIMIT;
            case NONE -> 0;
        };
    }

    public record BonusGameResult(int payout, int total, boolean finished) {
    }
}
