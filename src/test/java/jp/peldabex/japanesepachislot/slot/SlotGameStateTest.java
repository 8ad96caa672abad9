/*
 * Checks without a level: which SlotGameState changes are allowed, which SlotAction each state
 * takes, and the SlotMachineSecurityRules checks on who may use a machine and which state an
 * interrupted spin falls back to.
 */
package jp.peldabex.japanesepachislot.slot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class SlotGameStateTest {
    @Test
    void transitionsFollowTheGameCycle() {
        assertTrue(SlotGameState.IDLE.canTransitionTo(SlotGameState.BET_READY));
        assertFalse(SlotGameState.IDLE.canTransitionTo(SlotGameState.SPINNING));
        assertTrue(SlotGameState.BET_READY.canTransitionTo(SlotGameState.SPINNING));
        // A spin cannot go straight to RESULT; it must pass through STOPPING.
        assertFalse(SlotGameState.SPINNING.canTransitionTo(SlotGameState.RESULT));
        assertTrue(SlotGameState.STOPPING.canTransitionTo(SlotGameState.RESULT));
        assertTrue(SlotGameState.RESULT.canTransitionTo(SlotGameState.BONUS));
        assertFalse(SlotGameState.RESULT.canTransitionTo(SlotGameState.SPINNING));
        assertTrue(SlotGameState.BONUS.canTransitionTo(SlotGameState.SPINNING));
        assertFalse(SlotGameState.BONUS.canTransitionTo(SlotGameState.STOPPING));
    }

    @Test
    void eachStateAcceptsOnlyItsActions() {
        assertFalse(SlotGameState.IDLE.allows(SlotAction.LEVER));
        assertTrue(SlotGameState.BONUS.allows(SlotAction.LEVER));
        assertFalse(SlotGameState.SPINNING.allows(SlotAction.BET));
        assertTrue(SlotGameState.STOPPING.allows(SlotAction.STOP_RIGHT));
        // RESULT refuses every action, so no input is taken while a game's outcome is settling.
        for (SlotAction action : SlotAction.values()) {
            assertFalse(SlotGameState.RESULT.allows(action));
        }
    }

    @Test
    void onlyTheActivePlayerWithinEightBlocksMayUseTheMachine() {
        var player = UUID.randomUUID();
        // The limit is inclusive at 64.0, which is eight blocks squared, so 64.01 fails. NaN also
        // fails, as do mismatched ids and a null first id.
        assertTrue(SlotMachineSecurityRules.canUse(player, player, 64.0));
        assertFalse(SlotMachineSecurityRules.canUse(player, player, 64.01));
        assertFalse(SlotMachineSecurityRules.canUse(player, player, Double.NaN));
        assertFalse(SlotMachineSecurityRules.canUse(player, UUID.randomUUID(), 1.0));
        assertFalse(SlotMachineSecurityRules.canUse(null, player, 1.0));
    }

    @Test
    void interruptedSpinFallsBackToASafeState() {
        // A true first argument always gives BONUS. Otherwise IDLE needs both counts at zero, and
        // a nonzero value in either one gives BET_READY.
        assertEquals(SlotGameState.BONUS, SlotMachineSecurityRules.safeStateAfterInterruptedSpin(true, 0, 0));
        assertEquals(SlotGameState.IDLE, SlotMachineSecurityRules.safeStateAfterInterruptedSpin(false, 0, 0));
        assertEquals(SlotGameState.BET_READY, SlotMachineSecurityRules.safeStateAfterInterruptedSpin(false, 0, 5));
        assertEquals(SlotGameState.BET_READY, SlotMachineSecurityRules.safeStateAfterInterruptedSpin(false, 3, 0));
    }
}
