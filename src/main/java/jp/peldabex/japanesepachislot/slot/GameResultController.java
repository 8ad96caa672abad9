/*
 * Scores a normal game. It builds a StoppedReelGrid from the stop steps, adds a win for each
 * ALL_LINES entry on each payline where it matches, and adds at most one win per LEFT_ONLY entry.
 * It then sums the payouts and decides whether the game is a replay. The default overload uses a
 * snapshot of the default machine's paytable; the machine overload uses that machine's reels and
 * paytable. Every result leads to BET_READY.
 */
package jp.peldabex.japanesepachislot.slot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Central normal-game result resolver.
 */
public final class GameResultController {
    /**
     * The snapshot keeps the map's iteration order, and wins are listed in that order within each
     * line.
     */
    private static final List<PaytableEntry> PAYTABLE = List.copyOf(
            MachineDataRegistry.defaultMachine().paytable().values()
    );

    private GameResultController() {
    }

    public static NormalGameResult resolveNormal(
            final ReelSet reels,
            final Map<SlotReel, Integer> stopSteps
    ) {
        return resolveNormal(reels, stopSteps, PAYTABLE);
    }

    public static NormalGameResult resolveNormal(
            final MachineDefinition machine,
            final Map<SlotReel, Integer> stopSteps
    ) {
        return resolveNormal(machine.reels(), stopSteps, List.copyOf(machine.paytable().values()));
    }

    private static NormalGameResult resolveNormal(
            final ReelSet reels,
            final Map<SlotReel, Integer> stopSteps,
            final List<PaytableEntry> paytable
    ) {
        final StoppedReelGrid grid = new StoppedReelGrid(reels, stopSteps);
        final List<LineWin> wins = new ArrayList<>();

        // One line can collect several entries if more than one matches, and every win is added to
        // the total.
        for (final PayLine line : PayLine.values()) {
            for (final PaytableEntry entry : paytable) {
                if (entry.pattern() == PaytableEntry.Pattern.ALL_LINES && matches(grid, line, entry)) {
                    wins.add(new LineWin(line, entry.winningRole(), entry.payout()));
                }
            }
        }
        // Left-only entries pay once, on the first listed row showing the symbol.
        for (final PaytableEntry entry : paytable) {
            if (entry.pattern() != PaytableEntry.Pattern.LEFT_ONLY) {
                continue;
            }
            // Rows are tried in the entry's leftRows order and the loop stops at the first hit:
            // with rows [MIDDLE, TOP] both showing the symbol, one win is recorded on MIDDLE.
            for (final ReelRow row : entry.leftRows()) {
                if (grid.symbol(SlotReel.LEFT, row) != entry.symbolFor(SlotReel.LEFT)) {
                    continue;
                }
                // TOP and BOTTOM map to their own paylines; any other row is shown on MIDDLE.
                final PayLine displayLine = row == ReelRow.TOP
                        ? PayLine.TOP
                        : row == ReelRow.BOTTOM
                        ? PayLine.BOTTOM
                        : PayLine.MIDDLE;
                wins.add(new LineWin(displayLine, entry.winningRole(), entry.payout()));
                break;
            }
        }
        final int payout = wins.stream().mapToInt(LineWin::payout).sum();
        // Replay is decided by role: a win counts as a replay if any paytable entry with the same
        // role has replay set, even if a different entry produced the win.
        final boolean replay = wins.stream()
                .anyMatch(win -> paytable.stream().anyMatch(entry ->
                        entry.winningRole() == win.role() && entry.replay()));
        return new NormalGameResult(
                List.copyOf(wins),
                payout,
                replay,
                replay ? 3 : 0,
                SlotGameState.BET_READY
        );
    }

    private static boolean matches(
            final StoppedReelGrid grid,
            final PayLine line,
            final PaytableEntry entry
    ) {
        // Each reel must show the entry's symbol for that reel on this line.
        for (final SlotReel reel : SlotReel.values()) {
            if (grid.symbol(line, reel) != entry.symbolFor(reel)) {
                return false;
            }
        }
        return true;
    }

    public record LineWin(
            PayLine line,
            SlotWinningRole role,
            int payout
    ) {
    }

    public record NormalGameResult(
            List<LineWin> wins,
            int payout,
            boolean replay,
            int nextBetAmount,
            SlotGameState nextState
    ) {
    }
}
