/*
 * Turns a roll from 0 to 99 into a setting from 1 to 9 by walking cumulative weights.
 */
package jp.peldabex.japanesepachislot.slot;

/**
 * Weighted setting lottery.
 */
public final class PlacementSettingLottery {
    /**
     * Cumulative bounds are 10, 20, 35, 55, 70, 80, 88, 96, 100; a roll of 35 is below 55 but not
     * 35, so it gives setting 4.
     */
    private static final int[] WEIGHTS = {10, 10, 15, 20, 15, 10, 8, 8, 4};

    private PlacementSettingLottery() {
    }

    /** Maps a fair roll in {@code [0, 100)} to setting 1..9. */
    public static int settingForRoll(int rollInHundred) {
        if (rollInHundred < 0 || rollInHundred >= 100) {
            throw new IllegalArgumentException("Placement roll must be 0..99");
        }
        int cumulative = 0;
        for (int i = 0; i < WEIGHTS.length; i++) {
            cumulative += WEIGHTS[i];
            if (rollInHundred < cumulative) {
                return i + 1;
            }
        }
        throw new IllegalStateException("Placement setting weights must total 100");
    }
}
