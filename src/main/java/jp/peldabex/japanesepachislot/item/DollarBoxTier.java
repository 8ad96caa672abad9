/*
 * Maps a medal count to a model index: 0 or less is EMPTY (0), 1 to 399 LOW (1), 400 to 699 HIGH
 * (2), and 700 or more FULL (3).
 */
package jp.peldabex.japanesepachislot.item;

/** Model selector derived from the medal count. */
public enum DollarBoxTier {
    EMPTY(0),
    LOW(1),
    HIGH(2),
    FULL(3);

    private final int modelData;

    DollarBoxTier(int modelData) {
        this.modelData = modelData;
    }

    public int modelData() {
        return modelData;
    }

    public static DollarBoxTier fromMedalCount(int count) {
        if (count <= 0) return EMPTY;
        if (count <= 399) return LOW;
        if (count <= 699) return HIGH;
        return FULL;
    }
}
