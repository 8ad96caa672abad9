/*
 * Moves one credit of a payout: it adds to the credit counter while that is under 50, otherwise to
 * the physical buffer, and returns the new pair as a Step. E.g. (49, 0) becomes (50, 0), then (50,
 * 1).
 */
package jp.peldabex.japanesepachislot.slot;

/**
 * Fills the 50-credit display window before the excess is paid physically.
 */
public final class PayoutAllocator {
    private PayoutAllocator() {
    }

    public static Step allocateOne(int currentCredit, int currentPhysicalBuffer) {
        if (currentCredit < 0 || currentCredit > 50 || currentPhysicalBuffer < 0) {
            throw new IllegalArgumentException("Invalid payout counters");
        }
        return currentCredit < 50
                ? new Step(currentCredit + 1, currentPhysicalBuffer)
                : new Step(currentCredit, currentPhysicalBuffer + 1);
    }

    public record Step(int credit, int physicalBuffer) {
    }
}
