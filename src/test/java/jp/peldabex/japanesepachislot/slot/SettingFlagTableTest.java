/*
 * Unit tests for SettingFlagTable built from small hand-made flag definitions, always at setting 1
 * with "miss" as the flag that takes the remaining probability. They check plain, held and
 * test-mode odds, the division by lower BETs, the fixed enderman odds, rejection of invalid
 * tables, and draw. Each test fills the per-instance defs map through flag before calling table.
 */
package jp.peldabex.japanesepachislot.slot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SettingFlagTableTest {
    /**
     * Tolerance for comparing computed doubles.
     */
    private static final double E = 1e-12;
    private final Map<String, GameFlagDefinition> defs = new LinkedHashMap<>();

    private void flag(String id, SlotRole role, SlotBonusType type) {
        // Only bonus flags get a held id, namely "held_" plus the id; plain flags get null.
        defs.put(id, new GameFlagDefinition(id, role, type, type == SlotBonusType.NONE ? null : "held_" + id, "rc", List.of()));
    }

    private SettingFlagTable table(Map<String, Double> odds) {
        return new SettingFlagTable(1, defs, odds, "miss");
    }

    /**
     * The listed odds sum to 0.36; BIG is split across big_bell (0.01) and big (0.03), and REG is
     * 0.02.
     */
    private SettingFlagTable standard() {
        flag("miss", SlotRole.NONE, SlotBonusType.NONE);
        flag("bell", SlotRole.BELL, SlotBonusType.NONE);
        flag("cherry", SlotRole.CHERRY, SlotBonusType.NONE);
        flag("big_bell", SlotRole.BELL, SlotBonusType.BIG);
        flag("big", SlotRole.NONE, SlotBonusType.BIG);
        flag("reg", SlotRole.NONE, SlotBonusType.REG);
        return table(Map.of("bell", 0.2, "cherry", 0.1, "big_bell", 0.01, "big", 0.03, "reg", 0.02));
    }

    @Test
    void normalTableGivesMissTheRemainder() {
        var table = standard();
        // The remainder is 1 - 0.36 = 0.64, and BIG sums both of its flags: 0.01 + 0.03 = 0.04.
        assertEquals(0.64, table.missProbability(), E);
        assertEquals(0.04, table.bonusProbability(SlotBonusType.BIG), E);
    }

    @Test
    void heldTableMovesRoleBonusOddsToItsRoleAndTheRestToMiss() {
        // Bell gains big_bell's 0.01 to reach 0.21, while big and reg go to miss: 0.64 + 0.03 +
        // 0.02 = 0.69. Only the three non-bonus flags remain.
        var held = standard().probabilities(true);
        assertEquals(0.21, held.get("bell"), E);
        assertEquals(0.1, held.get("cherry"), E);
        assertEquals(0.69, held.get("miss"), E);
        assertEquals(3, held.size());
    }

    @Test
    void testTableRescalesGroupsKeepingRatios() {
        // BIG's 0.04 is scaled to 0.10 (big_bell 0.025, big 0.075) and REG to 0.10. The remaining
        // 0.80 is shared by the non-bonus flags in proportion to their old total of 0.94 (0.2 +
        // 0.1 + 0.64).
        var test = standard().effectiveProbabilities(false, true);
        assertEquals(0.025, test.get("big_bell"), E);
        assertEquals(0.075, test.get("big"), E);
        assertEquals(0.10, test.get("reg"), E);
        assertEquals(0.80 * 0.2 / 0.94, test.get("bell"), E);
        assertEquals(0.80 * 0.64 / 0.94, test.get("miss"), E);
    }

    @Test
    void testTableWithoutRegFallsBackToNormal() {
        flag("miss", SlotRole.NONE, SlotBonusType.NONE);
        flag("big", SlotRole.NONE, SlotBonusType.BIG);
        // With no REG flag at all, test mode leaves the table exactly as it is.
        var table = table(Map.of("big", 0.5));
        assertEquals(table.probabilities(false), table.effectiveProbabilities(false, true));
    }

    @Test
    void lowerBetsDivideOddsExceptTestModeBonuses() {
        var table = standard();
        // BET 2 divides each flag's odds by 3 and BET 1 by 6; miss takes what is left, 1 - 0.36 /
        // 6 = 0.94.
        assertEquals(0.2 / 3, table.gameProbabilities(false, false, 2).get("bell"), E);
        var bet1 = table.gameProbabilities(false, false, 1);
        assertEquals(0.2 / 6, bet1.get("bell"), E);
        assertEquals(0.03 / 6, bet1.get("big"), E);
        assertEquals(1 - 0.36 / 6, bet1.get("miss"), E);
        var test1 = table.gameProbabilities(false, true, 1);
        // In test mode at BET 1, big keeps its test value of 0.075 undivided, while bell's test
        // value is still divided by 6.
        assertEquals(0.075, test1.get("big"), E);
        assertEquals(0.80 * 0.2 / 0.94 / 6, test1.get("bell"), E);
        assertThrows(IllegalArgumentException.class, () -> table.gameProbabilities(false, false, 0));
        assertThrows(IllegalArgumentException.class, () -> table.gameProbabilities(false, false, 4));
    }

    @Test
    void heldBetOneFixesEndermanOddsAndRefusesAnOverfullSum() {
        flag("miss", SlotRole.NONE, SlotBonusType.NONE);
        var odds = new HashMap<String, Double>();
        for (int i = 0; i < 9; i++) {
            flag("ender" + i, SlotRole.ENDERMAN, SlotBonusType.NONE);
            odds.put("ender" + i, 0.01);
        }
        // Held at BET 1, an enderman flag gets 4/34 whatever its listed odds, while at BET 2 its
        // odds are divided by 3 as usual. Nine flags at 4/34 each would total 36/34, which is over
        // one, so that table is refused.
        assertEquals(4.0 / 34.0, table(Map.of("ender0", 0.01)).gameProbabilities(true, false, 1).get("ender0"), E);
        assertEquals(0.01 / 3, table(Map.of("ender0", 0.01)).gameProbabilities(true, false, 2).get("ender0"), E);
        assertThrows(IllegalArgumentException.class, () -> table(odds).gameProbabilities(true, false, 1));
    }

    @Test
    void refusesBadTables() {
        flag("miss", SlotRole.NONE, SlotBonusType.NONE);
        flag("bell", SlotRole.BELL, SlotBonusType.NONE);
        flag("cherry", SlotRole.CHERRY, SlotBonusType.NONE);
        // These are refused in turn: a sum over one, odds given for the miss flag, an unknown id,
        // zero odds, NaN odds, setting 10, and a miss id that is not defined.
        assertThrows(IllegalArgumentException.class, () -> table(Map.of("bell", 0.6, "cherry", 0.5)));
        assertThrows(IllegalArgumentException.class, () -> table(Map.of("miss", 0.5)));
        assertThrows(IllegalArgumentException.class, () -> table(Map.of("ghost", 0.5)));
        assertThrows(IllegalArgumentException.class, () -> table(Map.of("bell", 0.0)));
        assertThrows(IllegalArgumentException.class, () -> table(Map.of("bell", Double.NaN)));
        assertThrows(IllegalArgumentException.class, () -> new SettingFlagTable(10, defs, Map.of(), "miss"));
        assertThrows(IllegalArgumentException.class, () -> new SettingFlagTable(1, defs, Map.of(), "none"));
        // A sum over one by only 1e-13 is accepted, and miss is set to exactly zero rather than a
        // tiny negative value.
        assertEquals(0.0, table(Map.of("bell", 0.6, "cherry", 0.4 + 1e-13)).missProbability());
    }

    @Test
    void drawHandsOutEachFlagInProportionToItsOdds() {
        var table = standard();
        var counts = new HashMap<String, Integer>();
        for (int i = 0; i < 10_000; i++) {
            // Rolls at the midpoints of 10,000 equal steps form an even sweep of [0, 1), so each
            // flag's count should be within one of p × 10,000; for example, bell should be 2000.
            double roll = (i + 0.5) / 10_000;
            counts.merge(table.draw(() -> roll, false).id(), 1, Integer::sum);
        }
        table.probabilities(false).forEach((id, p) -> assertEquals(p * 10_000, counts.getOrDefault(id, 0), 1.0, id));
    }
}
