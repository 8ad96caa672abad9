/*
 * Holds the default machine's bonus definitions, loaded once when the class initializes. It looks
 * bonuses up by id and converts between ids and compact network indexes, where 0 means no held
 * bonus. It also tests a stopped grid for a bonus line. matching resolves the id against either
 * the default map or a given machine's map, then tries paylines in PayLine order and returns the
 * first line that hits.
 */
package jp.peldabex.japanesepachislot.slot;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** Lookup and matching for the default machine's bonus definitions. */
public final class BonusTable {
    private static final Map<String, BonusDefinition> DEFINITIONS = MachineDataRegistry.defaultMachine().bonuses();
    /**
     * Sorting by id makes the network numbering depend only on the set of ids, not on the map's
     * iteration order.
     */
    private static final List<BonusDefinition> NETWORK_DEFINITIONS = DEFINITIONS.values().stream()
            .sorted(Comparator.comparing(BonusDefinition::id))
            .toList();

    private BonusTable() {
    }

    public static Optional<BonusDefinition> byId(final String id) {
        return Optional.ofNullable(DEFINITIONS.get(id));
    }

    public static Iterable<BonusDefinition> definitions() {
        return DEFINITIONS.values();
    }

    /**
     * Indexes start at 1, so with ids "a" and "b", "b" encodes as 2, while null or an unknown id
     * encodes as 0.
     */
    public static int networkIndex(final String id) {
        if (id == null) {
            return 0;
        }
        for (int i = 0; i < NETWORK_DEFINITIONS.size(); i++) {
            if (NETWORK_DEFINITIONS.get(i).id().equals(id)) {
                return i + 1;
            }
        }
        // Unknown ids serialize as the no-hold sentinel.
        return 0;
    }

    /**
     * Reverses networkIndex: 0, negative numbers and values past the list size give empty.
     */
    public static Optional<BonusDefinition> byNetworkIndex(final int index) {
        if (index <= 0 || index > NETWORK_DEFINITIONS.size()) {
            return Optional.empty();
        }
        return Optional.of(NETWORK_DEFINITIONS.get(index - 1));
    }

    public static boolean matches(
            final BonusDefinition bonus,
            final StoppedReelGrid grid,
            final PayLine line
    ) {
        for (final SlotReel reel : SlotReel.values()) {
            // Every reel has to show the definition's symbol for that reel on this line.
            if (grid.symbol(line, reel) != bonus.symbolFor(reel)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isStraightBonusSymbolLine(
            final StoppedReelGrid grid,
            final PayLine line
    ) {
        for (final SlotReel reel : SlotReel.values()) {
            final SlotSymbol symbol = grid.symbol(line, reel);
            // Any mix of SEVEN and BAR counts, for example SEVEN-BAR-SEVEN, not only three
            // matching symbols.
            if (symbol != SlotSymbol.SEVEN && symbol != SlotSymbol.BAR) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only the reel symbols are compared; the ids, types and reel control ids may differ.
     */
    public static boolean sameSymbols(final BonusDefinition first, final BonusDefinition second) {
        for (final SlotReel reel : SlotReel.values()) {
            if (first.symbolFor(reel) != second.symbolFor(reel)) {
                return false;
            }
        }
        return true;
    }

    /** Find the first payline matching a held bonus id. */
    public static Optional<BonusMatch> matching(final String id, final StoppedReelGrid grid) {
        // An unknown id, or a grid with no matching line, gives empty.
        return matching(DEFINITIONS, id, grid);
    }

    public static Optional<BonusMatch> matching(
            final MachineDefinition machine,
            final String id,
            final StoppedReelGrid grid
    ) {
        return matching(machine.bonuses(), id, grid);
    }

    private static Optional<BonusMatch> matching(
            final Map<String, BonusDefinition> definitions,
            final String id,
            final StoppedReelGrid grid
    ) {
        final BonusDefinition bonus = definitions.get(id);
        if (bonus == null) {
            return Optional.empty();
        }
        // If several lines match, the first in PayLine declaration order is returned.
        for (final PayLine line : PayLine.values()) {
            if (matches(bonus, grid, line)) {
                return Optional.of(new BonusMatch(bonus, line));
            }
        }
        return Optional.empty();
    }

    public record BonusMatch(BonusDefinition definition, PayLine line) {
    }
}
