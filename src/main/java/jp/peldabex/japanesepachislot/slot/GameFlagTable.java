/*
 * Loads the default machine's flag definitions and per-setting tables when the class initializes,
 * and exposes the named flags as constants. Every draw overload fills in defaults and hands the
 * draw to the SettingFlagTable for the chosen setting. Network indexes are 0-based positions in an
 * id-sorted list, and unknown values fall back to MISS. A missing required flag fails class
 * initialization with MachineDataException.
 */
package jp.peldabex.japanesepachislot.slot;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.util.RandomSource;

/**
 * Data-driven flag selector for the settings of the default machine.
 */
public final class GameFlagTable {
    private static final MachineDefinition MACHINE = MachineDataRegistry.defaultMachine();
    private static final Map<String, GameFlagDefinition> DEFINITIONS = MACHINE.gameFlags();
    private static final Map<Integer, SettingFlagTable> SETTINGS = MACHINE.settings();
    /**
     * Sorting by id gives a numbering that depends only on the ids.
     */
    private static final List<GameFlagDefinition> NETWORK_DEFINITIONS = DEFINITIONS.values().stream()
            .sorted(Comparator.comparing(GameFlagDefinition::id))
            .toList();

    /**
     * With no settings, orElseThrow throws during class initialization.
     */
    public static final int MIN_SETTING = SETTINGS.keySet().stream().mapToInt(Integer::intValue).min().orElseThrow();
    public static final int MAX_SETTING = SETTINGS.keySet().stream().mapToInt(Integer::intValue).max().orElseThrow();

    /**
     * These lookups run in textual order after DEFINITIONS is set; moving them above that field
     * would read null during initialization.
     */
    public static final GameFlagDefinition MISS = required("flag_miss");
    public static final GameFlagDefinition REPLAY = required("flag_replay");
    public static final GameFlagDefinition GRAPE = required("flag_grape");
    public static final GameFlagDefinition CHERRY = required("flag_cherry");
    public static final GameFlagDefinition MACHINE_BELL = required("flag_bell");
    public static final GameFlagDefinition PIERROT = required("flag_pierrot");
    public static final GameFlagDefinition FLAG_A = required("flag_a");
    public static final GameFlagDefinition FLAG_B = required("flag_b");
    public static final GameFlagDefinition FLAG_C = required("flag_c");
    public static final GameFlagDefinition FLAG_D = required("flag_d");
    public static final GameFlagDefinition FLAG_E = required("flag_e");
    public static final GameFlagDefinition FLAG_F = required("flag_f");

    // Compatibility aliases for older flag names.
    public static final GameFlagDefinition BELL = GRAPE;
    /**
     * The aliases are the same instances as the named flags, so WATERMELON == PIERROT and ENDERMAN
     * == MACHINE_BELL.
     */
    public static final GameFlagDefinition WATERMELON = PIERROT;
    public static final GameFlagDefinition ENDERMAN = MACHINE_BELL;

    private GameFlagTable() {
    }

    public static GameFlagDefinition draw(
            final RandomSource random,
            final int setting,
            final boolean heldBonusActive
    ) {
        // Defaults testMode to false.
        return draw(random, setting, heldBonusActive, false);
    }

    public static GameFlagDefinition draw(
            final RandomSource random,
            final int setting,
            final boolean heldBonusActive,
            final boolean testMode
    ) {
        // Defaults the current game bet to 3.
        return draw(random, setting, heldBonusActive, testMode, 3);
    }

    public static GameFlagDefinition draw(
            final RandomSource random,
            final int setting,
            final boolean heldBonusActive,
            final boolean testMode,
            final int currentGameBet
    ) {
        // table(setting) throws IllegalArgumentException for an unknown setting before any random
        // value is used.
        return table(setting).draw(random::nextDouble, heldBonusActive, testMode, currentGameBet);
    }

    public static GameFlagDefinition draw(final RandomSource random) {
        // Uses the lowest setting with no held bonus active.
        return draw(random, MIN_SETTING, false);
    }

    public static GameFlagDefinition draw(final RandomSource random, final boolean includeBonusFlags) {
        // The flag is inverted: includeBonusFlags true passes heldBonusActive false.
        return draw(random, MIN_SETTING, !includeBonusFlags);
    }

    public static SettingFlagTable table(final int setting) {
        // Setting keys need not be contiguous, so a value inside MIN..MAX that has no table also
        // throws, even though the message shows a range.
        final SettingFlagTable table = SETTINGS.get(setting);
        if (table == null) {
            throw new IllegalArgumentException(
                    "Setting must be " + MIN_SETTING + ".." + MAX_SETTING + ": " + setting
            );
        }
        return table;
    }

    public static Map<Integer, SettingFlagTable> settings() {
        return SETTINGS;
    }

    public static Map<String, GameFlagDefinition> definitions() {
        return DEFINITIONS;
    }

    /** First BIG flag by id, used for premium tests. */
    public static GameFlagDefinition forcedBigFlag() {
        // Picks the BIG flag with the lowest id in sorted order, and throws if the data has none.
        return NETWORK_DEFINITIONS.stream()
                .filter(flag -> flag.bonusType() == SlotBonusType.BIG)
                .findFirst()
                .orElseThrow(() -> new MachineDataException("game_flags.json", "no BIG flag for premium test"));
    }

    public static GameFlagDefinition byId(final String id) {
        // Any id not in the map resolves to MISS.
        return DEFINITIONS.getOrDefault(id, MISS);
    }

    /**
     * Unlike BonusTable, indexes here start at 0, and an unknown id encodes as MISS's position.
     */
    public static int networkIndex(final GameFlagDefinition definition) {
        for (int i = 0; i < NETWORK_DEFINITIONS.size(); i++) {
            if (NETWORK_DEFINITIONS.get(i).id().equals(definition.id())) {
                return i;
            }
        }
        return networkIndex(MISS);
    }

    public static GameFlagDefinition byNetworkIndex(final int index) {
        // Any index outside the list decodes to MISS.
        return index >= 0 && index < NETWORK_DEFINITIONS.size() ? NETWORK_DEFINITIONS.get(index) : MISS;
    }

    private static GameFlagDefinition required(final String id) {
        final GameFlagDefinition definition = DEFINITIONS.get(id);
        if (definition == null) {
            throw new MachineDataException("machine_a/game_flags.json", "missing compatibility flag " + id);
        }
        return definition;
    }
}
