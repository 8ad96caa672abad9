/*
 * Checks reach patterns for the reel now stopping, in two ways. preferredTarget returns the first
 * pattern in list order whose filters pass, whose stopped reels already show its symbols, and
 * whose symbol for this reel some slip candidate can place on the payline's row.
 * completesForbiddenPattern tells whether a last-reel candidate would finish the full symbol shape
 * of some pattern while no pattern with that shape passes its filters. Both use conditionsMatch,
 * where each empty filter means no restriction.
 */
package jp.peldabex.japanesepachislot.slot;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/** Chooses reach targets and detects forbidden completions from the registered reach patterns. */
public final class ReachPatternTable {
    /**
     * Read once at class initialisation from the default machine data.
     */
    private static final List<ReachPattern> PATTERNS = MachineDataRegistry.defaultMachine().reachPatterns();

    private ReachPatternTable() {
    }

    public static List<ReachPattern> patterns() {
        return PATTERNS;
    }

    /** Finds the first matching pattern whose symbol can be reached on its payline row of the stopping reel. */
    public static @Nullable ReachTarget preferredTarget(
            NormalReelController.StopContext context,
            ReelSet reelSet,
            int rawStopPosition
    ) {
        return preferredTarget(PATTERNS, context, reelSet, rawStopPosition);
    }

    /**
     * The overloads without a list delegate here with PATTERNS.
     */
    public static @Nullable ReachTarget preferredTarget(
            List<ReachPattern> patterns,
            NormalReelController.StopContext context,
            ReelSet reelSet,
            int rawStopPosition
    ) {
        SlotReel reel = context.stoppingReel();
        for (ReachPattern pattern : patterns) {
            // Patterns whose filters fail or whose stopped reels contradict their symbols are
            // skipped.
            if (!conditionsMatch(pattern, context, reelSet, reel, rawStopPosition)
                    || !stoppedSymbolsMatch(pattern, context, reelSet)
            ) {
                continue;
            }
            // A pattern naming no symbol for this reel gives no target on it.
            SlotSymbol symbol = pattern.symbols().get(reel);
            if (symbol == null) {
                continue;
            }

            ReelRow row = pattern.line().rowFor(reel);
            // Reachable when any of the five slip candidates shows the symbol in the payline row;
            // for row TOP the cell read is candidate + 1.
            boolean reachable = new ReelController(reelSet)
                    .stopCandidates(reel, rawStopPosition)
                    .stream()
                    .anyMatch(candidate -> reelSet.symbolAt(
                            reel,
                            candidate + row.positionOffset()
                    ) == symbol);
            if (reachable) {
                return new ReachTarget(symbol, row);
            }
        }
        // No pattern qualified, so the reel has no reach target.
        return null;
    }

    /**
     * Whether a candidate completes a registered reach shape while none of the patterns with that
     * completed shape has its conditions met.
     */
    public static boolean completesForbiddenPattern(
            NormalReelController.StopContext context,
            ReelSet reelSet,
            int candidatePosition
    ) {
        return completesForbiddenPattern(PATTERNS, context, reelSet, candidatePosition);
    }

    public static boolean completesForbiddenPattern(
            List<ReachPattern> patterns,
            NormalReelController.StopContext context,
            ReelSet reelSet,
            int candidatePosition
    ) {
        // Becomes true as soon as any pattern's full shape matches the candidate.
        boolean dangerousPattern = false;
        for (ReachPattern pattern : patterns) {
            if (!completedSymbolsMatch(pattern, context, reelSet, candidatePosition)) {
                continue;
            }
            dangerousPattern = true;
            // One pattern with this shape whose conditions pass makes the completion allowed, so
            // false is returned at once.
            if (conditionsMatch(pattern, context, reelSet, context.stoppingReel(), candidatePosition)) {
                return false;
            }
        }
        return dangerousPattern;
    }

    private static boolean conditionsMatch(
            ReachPattern pattern,
            NormalReelController.StopContext context,
            ReelSet reelSet,
            SlotReel reel,
            int position
    ) {
        // The current game flag must be listed when the set is non-empty.
        if (!pattern.currentGameFlagIds().isEmpty()
                && !pattern.currentGameFlagIds().contains(context.currentGameFlag().id())
        ) {
            return false;
        }

        // A non-empty held-bonus set fails when no bonus is held.
        String heldBonusId = context.heldBonus() == null ? null : context.heldBonus().id();
        if (!pattern.heldBonusIds().isEmpty()
                && (heldBonusId == null || !pattern.heldBonusIds().contains(heldBonusId))
        ) {
            return false;
        }

        if (pattern.role() != null && pattern.role() != context.currentGameFlag().role()) {
            return false;
        }

        // The stopping reel is appended to the order so far, and the result must begin one allowed
        // order; e.g. stopped [LEFT] plus RIGHT gives [LEFT, RIGHT], which fits [LEFT, RIGHT,
        // CENTER] but not [LEFT, CENTER, RIGHT].
        List<SlotReel> tentativeOrder = new ArrayList<>(context.stopOrder());
        tentativeOrder.add(reel);
        if (!pattern.stopOrders().isEmpty()
                && pattern.stopOrders().stream().noneMatch(order -> isPrefix(tentativeOrder, order))
        ) {
            return false;
        }

        // Reels that have not stopped yet are not checked.
        for (var required : pattern.requiredStoppedPositions().entrySet()) {
            // The stopping reel is tested at the given position; other reels use their recorded
            // stop.
            Integer actual = required.getKey() == reel
                    ? (Integer) position
                    : context.stoppedPositions().get(required.getKey());
            // Positions are normalized first, so a raw position one strip length past 0 matches a
            // set containing 0.
            if (actual != null
                    && !required.getValue().contains(reelSet.normalizePosition(required.getKey(), actual))
            ) {
                return false;
            }
        }

        for (var required : pattern.triggerInputPositions().entrySet()) {
            // Same check on press positions: the stopping reel uses the current input, others
            // their recorded inputs.
            Integer actual = required.getKey() == reel
                    ? (Integer) context.inputPosition()
                    : context.stopInputPositions().get(required.getKey());
            if (actual != null
                    && !required.getValue().contains(reelSet.normalizePosition(required.getKey(), actual))
            ) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks only reels that have stopped and that the pattern names; each must show the pattern's
     * symbol in its payline row.
     */
    private static boolean stoppedSymbolsMatch(
            ReachPattern pattern,
            NormalReelController.StopContext context,
            ReelSet reelSet
    ) {
        for (var stopped : context.stoppedPositions().entrySet()) {
            SlotSymbol symbol = pattern.symbols().get(stopped.getKey());
            if (symbol == null) {
                continue;
            }
            // E.g. DOWN_DIAGONAL on LEFT reads TOP, so the cell at stop + 1 is compared.
            int row = pattern.line().rowFor(stopped.getKey()).positionOffset();
            if (reelSet.symbolAt(stopped.getKey(), stopped.getValue() + row) != symbol) {
                return false;
            }
        }
        return true;
    }

    private static boolean completedSymbolsMatch(
            ReachPattern pattern,
            NormalReelController.StopContext context,
            ReelSet reelSet,
            int candidatePosition
    ) {
        // A shape can only complete when this is the last reel: the stopped count plus this one
        // must equal the reel count.
        if (context.stoppedPositions().size() + 1 != SlotReel.values().length) {
            return false;
        }
        for (SlotReel reel : SlotReel.values()) {
            SlotSymbol symbol = pattern.symbols().get(reel);
            if (symbol == null) {
                continue;
            }
            // Every other reel has stopped here, so its recorded position is read; the stopping
            // reel uses the candidate.
            int position = reel == context.stoppingReel()
                    ? candidatePosition
                    : context.stoppedPositions().get(reel);
            int row = pattern.line().rowFor(reel).positionOffset();
            if (reelSet.symbolAt(reel, position + row) != symbol) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when prefix is no longer than full and equals its leading part; an empty prefix matches
     * any order.
     */
    private static boolean isPrefix(List<SlotReel> prefix, List<SlotReel> full) {
        return prefix.size() <= full.size() && full.subList(0, prefix.size()).equals(prefix);
    }

    /** Visual reach objective. */
    public record ReachTarget(SlotSymbol symbol, ReelRow row) {
    }
}
