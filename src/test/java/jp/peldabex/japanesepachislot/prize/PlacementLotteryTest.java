/*
 * Checks how the two placement lotteries turn a roll into a result. The buffet maps rolls 0 to 260
 * onto prizes by weight. The setting lottery maps rolls 0 to 99 onto settings 1 to 9. A roll
 * outside either range throws IllegalArgumentException.
 */
package jp.peldabex.japanesepachislot.prize;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import jp.peldabex.japanesepachislot.prize.BuffetPlacementLottery.Prize;
import jp.peldabex.japanesepachislot.slot.PlacementSettingLottery;
import org.junit.jupiter.api.Test;

class PlacementLotteryTest {
    @Test
    void buffetRollsMapToPrizesByWeight() {
        assertEquals(261, BuffetPlacementLottery.TOTAL_WEIGHT);
        assertEquals(Prize.STEAK, BuffetPlacementLottery.select(39));
        // Only roll 40 gives KEY, so its weight is 1; 260 is the last roll and gives CAKE.
        assertEquals(Prize.KEY, BuffetPlacementLottery.select(40));
        assertEquals(Prize.TORCH, BuffetPlacementLottery.select(41));
        assertEquals(Prize.CAKE, BuffetPlacementLottery.select(260));
        assertThrows(IllegalArgumentException.class, () -> BuffetPlacementLottery.select(-1));
        assertThrows(IllegalArgumentException.class, () -> BuffetPlacementLottery.select(261));
    }

    @Test
    void settingRollsMapToSettingsByWeight() {
        int[] counts = new int[9];
        // Counting all 100 rolls gives each setting's weight, and the weights sum to 100. Roll 20
        // starting setting 3 and roll 96 starting setting 9 match these weights laid out in order
        // (10 + 10 = 20, 100 − 4 = 96).
        for (int roll = 0; roll < 100; roll++) {
            counts[PlacementSettingLottery.settingForRoll(roll) - 1]++;
        }
        assertArrayEquals(new int[] {10, 10, 15, 20, 15, 10, 8, 8, 4}, counts);
        assertEquals(3, PlacementSettingLottery.settingForRoll(20));
        assertEquals(9, PlacementSettingLottery.settingForRoll(96));
        assertThrows(IllegalArgumentException.class, () -> PlacementSettingLottery.settingForRoll(-1));
        assertThrows(IllegalArgumentException.class, () -> PlacementSettingLottery.settingForRoll(100));
    }
}
