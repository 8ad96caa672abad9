/*
 * Checks the slot-picking rules for an array of dollar box medal counts, where 700 counts as full.
 * Storage should go to the fullest box that still has room and consumption to the emptiest box
 * that still holds medals; ties go to the lower index, and -1 means no box qualifies.
 */
package jp.peldabex.japanesepachislot.item;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DollarBoxOrderingTest {
    @Test
    void storesIntoTheFullestBoxThatStillHasRoom() {
        assertEquals(1, DollarBoxOrdering.storageSlot(new int[] {300, 500, 500}));
        // The 700 box is full and -1 holds nothing, so the empty box at index 0 is chosen.
        assertEquals(0, DollarBoxOrdering.storageSlot(new int[] {0, 700, -1}));
        assertEquals(-1, DollarBoxOrdering.storageSlot(new int[] {700, 700}));
    }

    @Test
    void drainsTheEmptiestBoxThatStillHoldsMedals() {
        assertEquals(1, DollarBoxOrdering.consumptionSlot(new int[] {500, 300, 300}));
        assertEquals(1, DollarBoxOrdering.consumptionSlot(new int[] {0, 700, 701}));
        // Neither 0 nor -5 holds medals, and 800 is not drawn from either, so the expected answer
        // is -1.
        assertEquals(-1, DollarBoxOrdering.consumptionSlot(new int[] {0, -5, 800}));
    }
}
