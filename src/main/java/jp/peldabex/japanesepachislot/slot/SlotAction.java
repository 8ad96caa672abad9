/*
 * Player inputs that a game state can accept or refuse.
 */
package jp.peldabex.japanesepachislot.slot;

public enum SlotAction {
    COIN_INSERT,
    BET,
    LEVER,
    STOP_LEFT,
    STOP_CENTER,
    STOP_RIGHT
}
