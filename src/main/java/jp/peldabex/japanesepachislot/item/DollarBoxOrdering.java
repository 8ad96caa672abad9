package jp.peldabex.japanesepachislot.item;

/**
 * Chooses which dollar box slot to fill or drain.
 */
public final class DollarBoxOrdering {
    private DollarBoxOrdering() {}

    /** Prefer the fullest non-full box; ties keep lowest slot order. */
    public static int storageSlot(int[] counts) {
        int selected = -1;
        int greatest = -1;
        for (int slot = 0; slot < counts.length; slot++) {
            int medals = counts[slot];
            // Negative and full counts are skipped. Strict > keeps the lowest slot on ties, e.g.
            // {300, 500, 500} gives slot 1.
            if (medals >= 0 && medals < DollarBoxItem.CAPACITY && medals > greatest) {
                selected = slot;
                greatest = medals;
            }
        }
        return selected;
    }

    /** Drain the least filled positive box first; ties keep lowest slot order. */
    public static int consumptionSlot(int[] counts) {
        int selected = -1;
        int smallest = Integer.MAX_VALUE;
        for (int slot = 0; slot < counts.length; slot++) {
            int medals = counts[slot];
            // Empty and over-capacity counts are skipped, and -1 means nothing to drain. Strict <
            // keeps the lowest slot on ties.
            if (medals > 0 && medals <= DollarBoxItem.CAPACITY && medals < smallest) {
                selected = slot;
                smallest = medals;
            }
        }
        return selected;
    }
}
