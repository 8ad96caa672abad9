/*
 * Holds one reach pattern as immutable data: the symbols a payline must show on some reels, plus
 * optional filters on game flag, held bonus, role, stop order, stop positions and input positions.
 * The constructor rejects a blank id, a null line or an empty symbol map, and copies each
 * collection so later changes to the caller's maps, sets and lists do not reach the record.
 */
package jp.peldabex.japanesepachislot.slot;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

/** One reach/near-miss candidate for the currently stopping reel. */
public record ReachPattern(
        String id,
        Set<String> currentGameFlagIds,
        Set<String> heldBonusIds,
        @Nullable SlotRole role,
        PayLine line,
        Map<SlotReel, SlotSymbol> symbols,
        List<List<SlotReel>> stopOrders,
        Map<SlotReel, Set<Integer>> requiredStoppedPositions,
        Map<SlotReel, Set<Integer>> triggerInputPositions
) {
    public ReachPattern(
            String id,
            Set<String> currentGameFlagIds,
            Set<String> heldBonusIds,
            @Nullable SlotRole role,
            PayLine line,
            Map<SlotReel, SlotSymbol> symbols,
            List<List<SlotReel>> stopOrders,
            Map<SlotReel, Set<Integer>> requiredStoppedPositions,
            Map<SlotReel, Set<Integer>> triggerInputPositions
    ) {
        if (id == null || id.isBlank()) {
            throw new IllegalArgumentException("Reach pattern id must not be blank");
        }
        currentGameFlagIds = Set.copyOf(currentGameFlagIds);
        heldBonusIds = Set.copyOf(heldBonusIds);
        if (line == null) {
            throw new IllegalArgumentException("Reach pattern line must not be null");
        }
        symbols = Map.copyOf(symbols);
        if (symbols.isEmpty()) {
            throw new IllegalArgumentException("A reach pattern must define at least one reel");
        }
        // Each inner stop order is copied as well, and toList() makes the outer list unmodifiable.
        stopOrders = stopOrders.stream().map(List::copyOf).toList();
        requiredStoppedPositions = copySets(requiredStoppedPositions);
        triggerInputPositions = copySets(triggerInputPositions);
        this.id = id;
        this.currentGameFlagIds = currentGameFlagIds;
        this.heldBonusIds = heldBonusIds;
        this.role = role;
        this.line = line;
        this.symbols = symbols;
        this.stopOrders = stopOrders;
        this.requiredStoppedPositions = requiredStoppedPositions;
        this.triggerInputPositions = triggerInputPositions;
    }

    /**
     * Copies the map and each position set into unmodifiable collections; a null key, value or set
     * element fails with a NullPointerException.
     */
    private static Map<SlotReel, Set<Integer>> copySets(Map<SlotReel, Set<Integer>> source) {
        return source.entrySet().stream().collect(Collectors.toUnmodifiableMap(
                Map.Entry::getKey,
                entry -> Set.copyOf(entry.getValue())
        ));
    }

    /**
     * A null role puts no role filter on the pattern when ReachPatternTable checks its conditions.
     */
    @Nullable
    public SlotRole role() {
        return role;
    }
}
