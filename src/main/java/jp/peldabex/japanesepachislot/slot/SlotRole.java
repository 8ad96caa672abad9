/*
 * Roles a game flag can be tied to, NONE for none.
 */
package jp.peldabex.japanesepachislot.slot;

public enum SlotRole {
    NONE,
    BELL,
    REPLAY,
    CHERRY,
    WATERMELON,
    ENDERMAN
}
