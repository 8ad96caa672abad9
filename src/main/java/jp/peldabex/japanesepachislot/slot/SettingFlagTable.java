/*
 * Holds, for one setting from 1 to 9, three immutable tables of flag probabilities keyed by flag
 * id: normal, held-bonus and test, each checked to total 1 within 1e-12. Miss is never configured;
 * in the normal and held tables it takes whatever the other flags leave. The held and test tables
 * are derived from the normal one. draw walks a per-bet table made by gameProbabilities, and most
 * queries read the normal table.
 */
package jp.peldabex.japanesepachislot.slot;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.DoubleSupplier;

public final class SettingFlagTable {
    /**
     * Tolerance validateTotal allows when checking that a table sums to 1.
     */
    private static final double EPSILON = 1e-12;

    private final int setting;
    private final Map<String, GameFlagDefinition> definitions;
    private final Map<String, Double> normalProbabilities;
    private final Map<String, Double> heldProbabilities;
    private final Map<String, Double> testProbabilities;
    private final String missId;
    /**
     * Stored as given and only returned by its accessor; the shorter constructor passes NaN.
     */
    private final double expectedPayoutRate;

    public SettingFlagTable(
            int setting,
            Map<String, GameFlagDefinition> definitions,
            Map<String, Double> configuredProbabilities,
            String missId
    ) {
        this(setting, definitions, configuredProbabilities, missId, Double.NaN);
    }

    public SettingFlagTable(
            int setting,
            Map<String, GameFlagDefinition> definitions,
            Map<String, Double> configuredProbabilities,
            String missId,
            double expectedPayoutRate
    ) {
        if (setting < 1 || setting > 9) {
            throw new IllegalArgumentException("Setting must be 1..9: " + setting);
        }
        if (!definitions.containsKey(missId)) {
            throw new IllegalArgumentException("Missing MISS definition: " + missId);
        }
        this.setting = setting;
        // The copy keeps the caller's iteration order, which decides the recipient chosen in
        // buildHeld.
        this.definitions = Collections.unmodifiableMap(new LinkedHashMap<>(definitions));
        this.missId = missId;
        this.expectedPayoutRate = expectedPayoutRate;
        // Order matters: buildHeld and buildTest read normalProbabilities, and buildNormal needs
        // missId and definitions already set.
        this.normalProbabilities = buildNormal(configuredProbabilities);
        this.heldProbabilities = buildHeld();
        this.testProbabilities = buildTest();
    }

    /**
     * Each configured probability must be finite, in (0, 1] and belong to a known non-miss flag,
     * and the sum may pass 1 only by a 1e-12 margin. Miss gets the remainder clamped at 0, so 0.2
     * and 0.3 configured leave miss at 0.5.
     */
    private Map<String, Double> buildNormal(Map<String, Double> configured) {
        var result = new LinkedHashMap<String, Double>();
        var sum = 0.0;
        for (var entry : configured.entrySet()) {
            if (entry.getKey().equals(missId)) {
                throw new IllegalArgumentException("MISS probability is calculated automatically");
            }
            if (!definitions.containsKey(entry.getKey())) {
                throw new IllegalArgumentException("Unknown GameFlag id: " + entry.getKey());
            }
            var probability = entry.getValue();
            if (!Double.isFinite(probability) || probability <= 0.0 || probability > 1.0) {
                throw new IllegalArgumentException("Invalid probability for " + entry.getKey() + ": " + probability);
            }
            result.put(entry.getKey(), probability);
            sum += probability;
        }
        if (sum > 1.000_000_000_001) {
            throw new IllegalArgumentException("Setting " + setting + " probability sum exceeds 1: " + sum);
        }
        result.put(missId, Math.max(0.0, 1.0 - sum));
        validateTotal(result);
        // Map.copyOf does not keep insertion order, so later walks over this table, including
        // draw, follow the immutable map's own order.
        return Map.copyOf(result);
    }

    /**
     * Removes every bonus flag and moves its probability to the first non-bonus flag sharing its
     * role, so a bonus CHERRY flag at 0.01 and a plain CHERRY flag at 0.02 leave the plain flag at
     * 0.03. Role NONE, or no matching plain flag, means no recipient.
     */
    private Map<String, Double> buildHeld() {
        var result = new LinkedHashMap<String, Double>();
        normalProbabilities.forEach((id, probability) -> {
            if (!definitions.get(id).hasBonus()) {
                result.put(id, probability);
            }
        });
        for (var entry : normalProbabilities.entrySet()) {
            var removed = definitions.get(entry.getKey());
            if (!removed.hasBonus() || removed.role() == SlotRole.NONE) {
                continue;
            }
            // If several non-bonus flags share the role, the one taken is whichever comes first in
            // the definitions as given.
            var recipient = definitions.values().stream()
                    .filter(candidate -> !candidate.hasBonus() && candidate.role() == removed.role())
                    .map(GameFlagDefinition::id)
                    .filter(result::containsKey)
                    .findFirst()
                    .orElse(null);
            if (recipient != null) {
                result.merge(recipient, entry.getValue(), Double::sum);
            }
        }
        // Recomputing miss as 1 minus the rest hands it every share that found no recipient.
        var nonMiss = result.entrySet().stream()
                .filter(entry -> !entry.getKey().equals(missId))
                .mapToDouble(Map.Entry::getValue)
                .sum();
        result.put(missId, 1.0 - nonMiss);
        validateTotal(result);
        return Map.copyOf(result);
    }

    /**
     * Rescales so BIG flags total 0.10, REG flags 0.10 and the rest 0.80, keeping ratios within
     * each group; BIG flags at 0.003 and 0.001 become 0.075 and 0.025. Flags of any other bonus
     * type are scaled by the non-bonus total.
     */
    private Map<String, Double> buildTest() {
        var big = bonusProbability(normalProbabilities, SlotBonusType.BIG);
        var reg = bonusProbability(normalProbabilities, SlotBonusType.REG);
        var nonBonus = normalProbabilities.entrySet().stream()
                .filter(entry -> !definitions.get(entry.getKey()).hasBonus())
                .mapToDouble(Map.Entry::getValue)
                .sum();
        // An empty group would mean dividing by zero, so the normal table is returned unchanged.
        if (big <= 0.0 || reg <= 0.0 || nonBonus <= 0.0) {
            return normalProbabilities;
        }

        var result = new LinkedHashMap<String, Double>();
        normalProbabilities.forEach((id, probability) -> {
            var type = definitions.get(id).bonusType();
            var groupTotal = type == SlotBonusType.BIG ? big : type == SlotBonusType.REG ? reg : nonBonus;
            var target = type == SlotBonusType.BIG ? 0.10 : type == SlotBonusType.REG ? 0.10 : 0.80;
            result.put(id, probability / groupTotal * target);
        });
        validateTotal(result);
        return Map.copyOf(result);
    }

    /**
     * Sums the entries of the given table whose definition carries that bonus type.
     */
    private double bonusProbability(Map<String, Double> probabilities, SlotBonusType type) {
        return probabilities.entrySet().stream()
                .filter(entry -> definitions.get(entry.getKey()).bonusType() == type)
                .mapToDouble(Map.Entry::getValue)
                .sum();
    }

    private static void validateTotal(Map<String, Double> probabilities) {
        var total = probabilities.values().stream().mapToDouble(Double::doubleValue).sum();
        if (Math.abs(total - 1.0) > EPSILON) {
            throw new IllegalArgumentException("Probability total must be 1: " + total);
        }
    }

    public GameFlagDefinition draw(DoubleSupplier random, boolean heldBonusActive) {
        return draw(random, heldBonusActive, false);
    }

    public GameFlagDefinition draw(DoubleSupplier random, boolean heldBonusActive, boolean testMode) {
        return draw(random, heldBonusActive, testMode, 3);
    }

    /**
     * Clamps the random value into [0, 1) so out-of-range suppliers still pick a flag, then
     * subtracts each entry until the value goes negative. With A 0.2, B 0.3, miss 0.5, a value of
     * 0.45 falls to 0.25 after A and -0.05 after B, so B is drawn.
     */
    public GameFlagDefinition draw(DoubleSupplier random, boolean heldBonusActive, boolean testMode, int currentGameBet) {
        var probabilities = gameProbabilities(heldBonusActive, testMode, currentGameBet);
        var value = Math.min(Math.nextDown(1.0), Math.max(0.0, random.getAsDouble()));
        for (var entry : probabilities.entrySet()) {
            value -= entry.getValue();
            if (value < 0.0) {
                return definitions.get(entry.getKey());
            }
        }
        // Reached when the value never went negative, for example through rounding in the sums.
        return definitions.get(missId);
    }

    public int setting() {
        return setting;
    }

    /**
     * Ignores test mode, unlike effectiveProbabilities.
     */
    public Map<String, Double> probabilities(boolean heldBonusActive) {
        return heldBonusActive ? heldProbabilities : normalProbabilities;
    }

    public Map<String, Double> effectiveProbabilities(boolean heldBonusActive, boolean testMode) {
        return heldBonusActive ? heldProbabilities : testMode ? testProbabilities : normalProbabilities;
    }

    /**
     * Bet 3 keeps probabilities, bet 2 divides by 3 and bet 1 by 6, so 0.3 becomes 0.1 at bet 2;
     * miss is recomputed as the remainder. Bonus flags are skipped during a held bonus and stay
     * unscaled in test mode; at bet 1 during a held bonus each ENDERMAN-role flag is fixed at
     * 4/34.
     */
    public Map<String, Double> gameProbabilities(boolean heldBonusActive, boolean testMode, int currentGameBet) {
        if (currentGameBet < 1 || currentGameBet > 3) {
            throw new IllegalArgumentException("Current game BET must be 1..3: " + currentGameBet);
        }
        var source = effectiveProbabilities(heldBonusActive, testMode);
        var divisor = currentGameBet == 3 ? 1.0 : currentGameBet == 2 ? 3.0 : 6.0;
        var result = new LinkedHashMap<String, Double>();
        var used = 0.0;
        for (var entry : source.entrySet()) {
            if (entry.getKey().equals(missId)) {
                continue;
            }
            var definition = definitions.get(entry.getKey());
            if (heldBonusActive && definition.hasBonus()) {
                continue;
            }
            var probability = testMode && !heldBonusActive && definition.hasBonus()
                    ? entry.getValue()
                    : entry.getValue() / divisor;
            if (heldBonusActive && currentGameBet == 1 && definition.role() == SlotRole.ENDERMAN) {
                probability = 4.0 / 34.0;
            }
            result.put(entry.getKey(), probability);
            used += probability;
        }
        // The fixed 4/34 and the unscaled test bonuses can push the sum past 1, hence this check
        // with buildNormal's margin.
        if (used > 1.000_000_000_001) {
            throw new IllegalArgumentException("Adjusted probability sum exceeds 1: " + used);
        }
        result.put(missId, Math.max(0.0, 1.0 - used));
        validateTotal(result);
        return Map.copyOf(result);
    }

    /**
     * Reads the normal table only; an unknown id gives 0.
     */
    public double probability(String flagId) {
        return normalProbabilities.getOrDefault(flagId, 0.0);
    }

    public double missProbability() {
        return probability(missId);
    }

    public double bonusProbability(SlotBonusType type) {
        return normalProbabilities.entrySet().stream()
                .filter(entry -> definitions.get(entry.getKey()).bonusType() == type)
                .mapToDouble(Map.Entry::getValue)
                .sum();
    }

    /**
     * Counts every flag with the role in the normal table, bonus flags included.
     */
    public double roleProbability(SlotRole role) {
        return normalProbabilities.entrySet().stream()
                .filter(entry -> definitions.get(entry.getKey()).role() == role)
                .mapToDouble(Map.Entry::getValue)
                .sum();
    }

    public double totalProbability(boolean heldBonusActive) {
        return probabilities(heldBonusActive).values().stream().mapToDouble(Double::doubleValue).sum();
    }

    /**
     * Reads the table effectiveProbabilities selects, unlike the public bonusProbability, which
     * reads the normal table.
     */
    public double effectiveBonusProbability(SlotBonusType type, boolean heldBonusActive, boolean testMode) {
        return bonusProbability(effectiveProbabilities(heldBonusActive, testMode), type);
    }

    public double expectedPayoutRate() {
        return expectedPayoutRate;
    }
}
