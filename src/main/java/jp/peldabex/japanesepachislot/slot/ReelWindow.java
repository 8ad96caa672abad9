package jp.peldabex.japanesepachislot.slot;

/** Three visible cells: top, center, bottom. */
public record ReelWindow(SlotSymbol top, SlotSymbol center, SlotSymbol bottom) {
}
