/*
 * Winning roles with the coins each pays and whether it grants a replay; REPLAY pays 0 and is the
 * only role marked as a replay.
 */
package jp.peldabex.japanesepachislot.slot;

public enum SlotWinningRole {
    NONE(0, false),
    BELL(8, false),
    WATERMELON(10, false),
    ENDERMAN(14, false),
    REPLAY(0, true),
    CHERRY(2, false);

    private final int payout;
    private final boolean replay;

    SlotWinningRole(int payout, boolean replay) {
        this.payout = payout;
        this.replay = replay;
    }

    public int payout() {
        return payout;
    }

    public boolean isReplay() {
        return replay;
    }
}
