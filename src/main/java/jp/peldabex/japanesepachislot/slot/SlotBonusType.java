/*
 * Bonus kinds a flag can carry, with NONE for no bonus.
 */
package jp.peldabex.japanesepachislot.slot;

public enum SlotBonusType {
    NONE,
    BIG,
    REG
}
