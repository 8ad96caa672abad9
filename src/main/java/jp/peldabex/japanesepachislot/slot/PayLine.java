/*
 * Maps each of five paylines to the row it reads on each reel: three straight rows plus two
 * diagonals that cross the centre reel's middle row.
 */
package jp.peldabex.japanesepachislot.slot;

/** One evaluated row/diagonal. */
public enum PayLine {
    TOP(ReelRow.TOP, ReelRow.TOP, ReelRow.TOP),
    MIDDLE(ReelRow.MIDDLE, ReelRow.MIDDLE, ReelRow.MIDDLE),
    BOTTOM(ReelRow.BOTTOM, ReelRow.BOTTOM, ReelRow.BOTTOM),
    DOWN_DIAGONAL(ReelRow.TOP, ReelRow.MIDDLE, ReelRow.BOTTOM),
    UP_DIAGONAL(ReelRow.BOTTOM, ReelRow.MIDDLE, ReelRow.TOP);

    private final ReelRow left;
    private final ReelRow center;
    private final ReelRow right;

    PayLine(ReelRow left, ReelRow center, ReelRow right) {
        this.left = left;
        this.center = center;
        this.right = right;
    }

    /** Selects the row from which this evaluated payline consumes one reel. */
    public ReelRow rowFor(SlotReel reel) {
        // Exhaustive over the reel constants, so no default is needed; e.g. UP_DIAGONAL gives
        // BOTTOM for LEFT, MIDDLE for CENTER and TOP for RIGHT.
        return switch (reel) {
            case LEFT -> left;
            case CENTER -> center;
            case RIGHT -> right;
        };
    }
}
