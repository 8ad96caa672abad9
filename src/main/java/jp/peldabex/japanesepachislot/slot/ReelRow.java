package jp.peldabex.japanesepachislot.slot;

/** The three visible cells for one reel. The constructor argument is the cell-to-centre offset. */
public enum ReelRow {
    /**
     * TOP is one strip position past the centre. This matches windowAt, which reads centre+1 as
     * the top cell.
     */
    TOP(1),
    MIDDLE(0),
    BOTTOM(-1);

    private final int positionOffset;

    ReelRow(int positionOffset) {
        this.positionOffset = positionOffset;
    }

    public int positionOffset() {
        return positionOffset;
    }
}
