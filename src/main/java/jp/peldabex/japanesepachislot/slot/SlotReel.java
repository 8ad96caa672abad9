/*
 * The three reels, with index 0, 1 and 2 from left to right.
 */
package jp.peldabex.japanesepachislot.slot;

public enum SlotReel {
    LEFT(0),
    CENTER(1),
    RIGHT(2);

    private final int index;

    SlotReel(int index) {
        this.index = index;
    }

    public int index() {
        return index;
    }
}
