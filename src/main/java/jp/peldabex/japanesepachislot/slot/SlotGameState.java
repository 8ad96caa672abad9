/*
 * Game phases, each with the player actions it accepts and, through canTransitionTo, the phases it
 * may move to next.
 */
package jp.peldabex.japanesepachislot.slot;

import java.util.EnumSet;

public enum SlotGameState {
    IDLE(EnumSet.of(SlotAction.COIN_INSERT)),
    BET_READY(EnumSet.of(SlotAction.COIN_INSERT, SlotAction.BET, SlotAction.LEVER)),
    SPINNING(EnumSet.of(SlotAction.STOP_LEFT, SlotAction.STOP_CENTER, SlotAction.STOP_RIGHT)),
    STOPPING(EnumSet.of(SlotAction.STOP_LEFT, SlotAction.STOP_CENTER, SlotAction.STOP_RIGHT)),
    /**
     * RESULT accepts no player action; it is left only by a state change.
     */
    RESULT(EnumSet.noneOf(SlotAction.class)),
    BONUS(EnumSet.of(SlotAction.COIN_INSERT, SlotAction.BET, SlotAction.LEVER));

    private final EnumSet<SlotAction> allowedActions;

    SlotGameState(EnumSet<SlotAction> allowedActions) {
        this.allowedActions = allowedActions;
    }

    public boolean allows(SlotAction action) {
        return allowedActions.contains(action);
    }

    /**
     * Action checks and transitions are separate: BONUS may go straight to SPINNING, while IDLE's
     * only way forward is BET_READY.
     */
    public boolean canTransitionTo(SlotGameState next) {
        return switch (this) {
            case IDLE -> next == BET_READY;
            case BET_READY -> next == SPINNING || next == IDLE;
            case SPINNING -> next == STOPPING;
            case STOPPING -> next == RESULT;
            case RESULT -> next == IDLE || next == BET_READY || next == BONUS;
            case BONUS -> next == SPINNING || next == RESULT || next == IDLE || next == BET_READY;
        };
    }
}
