/*
 * Plays the default reel set through the real NormalReelController one reel at a time, feeding
 * each stop's result into the next stop the way the machine does. The search is exhaustive: every
 * triple of press positions (21 × 21 × 21 = 9261) and, where order matters, all six stop orders.
 * GameResultController then decides the wins from the final stops. Further checks cover the
 * paytable's line wins, the corner cherry, and how long BIG and REG bonus games last under
 * BonusController.
 */
package jp.peldabex.japanesepachislot.slot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** The default machine's data played through the real reel controller, as SlotMachineBlockEntity.tryStop does. */
class DefaultMachineGameTest {
    /**
     * One stateless controller is shared by every game, since each call gets all of its state
     * through its StopContext.
     */
    private static final NormalReelController REELS = new NormalReelController(ReelSet.DEFAULT);
    private static final SlotReel L = SlotReel.LEFT, C = SlotReel.CENTER, R = SlotReel.RIGHT;
    /**
     * LCR is the left-to-right order, and ORDERS holds all six permutations of the three reels.
     */
    private static final List<SlotReel> LCR = List.of(L, C, R);
    private static final List<List<SlotReel>> ORDERS = List.of(LCR, List.of(L, R, C), List.of(C, L, R),
            List.of(C, R, L), List.of(R, L, C), List.of(R, C, L));

    /**
     * flag and target are the values at the end of play, which may differ from those passed in,
     * since the first stop can switch the flag or choose the bonus line. result() resolves the
     * stops again on every call.
     */
    private record Game(Map<SlotReel, Integer> stops, GameFlagDefinition flag, PayLine target) {
        GameResultController.NormalGameResult result() {
            return GameResultController.resolveNormal(ReelSet.DEFAULT, stops);
        }

        boolean won(String role) {
            return result().wins().stream().anyMatch(win -> win.role().name().equals(role));
        }
    }

    /** Every triple of press positions (left, centre, right). */
    private static Stream<int[]> presses() {
        // Splits one index into three base-21 digits (left, centre, right); for example, 445 gives
        // left 4, centre 0 and right 1.
        return IntStream.range(0, 21 * 21 * 21).mapToObj(i -> new int[] {i % 21, i / 21 % 21, i / 441});
    }

    private static Game play(GameFlagDefinition flag, BonusDefinition held, boolean bonusGame, PayLine target,
                             List<SlotReel> order, int[] press) {
        var stops = new EnumMap<SlotReel, Integer>(SlotReel.class);
        var inputs = new EnumMap<SlotReel, Integer>(SlotReel.class);
        var unstopped = EnumSet.allOf(SlotReel.class);
        var stopped = new ArrayList<SlotReel>();
        for (var reel : order) {
            // Each reel is decided against only the reels stopped before it, because the maps are
            // updated after this call.
            var result = REELS.determineStop(new NormalReelController.StopContext(flag, held, bonusGame, reel,
                    press[reel.index()], stops, inputs, unstopped, stopped, target, false));
            assertTrue(result.accepted());
            // In a bonus game, a CHERRY flag whose left stop pulled a BELL is treated as BELL from
            // then on, so later checks expect a bell win.
            if (bonusGame && reel == L && flag.role() == SlotRole.CHERRY && result.pulledRole() == SlotRole.BELL) {
                flag = GameFlagTable.BELL;
            }
            // Only the first stop may choose the bonus target line; later bonusLine values are
            // ignored.
            if (stopped.isEmpty() && result.bonusLine() != null) {
                target = result.bonusLine();
            }
            stops.put(reel, result.finalPosition());
            inputs.put(reel, press[reel.index()]);
            unstopped.remove(reel);
            stopped.add(reel);
        }
        return new Game(stops, flag, target);
    }

    private static void assertNone(Stream<Game> games, Predicate<Game> fault, String what) {
        // Keeps at most three failing stop maps, so a failure prints a few examples and the stream
        // stops early.
        var faults = games.filter(fault).limit(3).map(Game::stops).toList();
        assertEquals(List.of(), faults, what);
    }

    @Test
    void missNeverPaysNorShowsABonusLineInAnyOrder() {
        for (var order : ORDERS) {
            // A MISS flag must pay nothing and must never line up the straight bonus symbols on
            // any pay line, in any of the six orders.
            assertNone(presses().map(press -> play(GameFlagTable.MISS, null, false, null, order, press)), game -> {
                var grid = new StoppedReelGrid(ReelSet.DEFAULT, game.stops());
                return !game.result().wins().isEmpty()
                        || Stream.of(PayLine.values()).anyMatch(line -> BonusTable.isStraightBonusSymbolLine(grid, line));
            }, "MISS paid or showed SEVEN/BAR in " + order);
        }
    }

    @Test
    void replayBellAndCherryAreAlwaysWonLeftToRight() {
        for (var flag : List.of(GameFlagTable.REPLAY, GameFlagTable.BELL, GameFlagTable.CHERRY)) {
            var role = flag.role().name();
            // A fault is either not winning the flag's own role or also winning some other role on
            // the same stops.
            assertNone(presses().map(press -> play(flag, null, false, null, LCR, press)),
                    game -> !game.won(role) || game.result().wins().stream().anyMatch(win -> !win.role().name().equals(role)),
                    flag.id() + " lost or paid another role");
        }
    }

    @Test
    void heldBigAndRegCanBeLinedUpOnTheirTargetLine() {
        for (var id : List.of("big_a", "reg_b")) {
            var held = BonusTable.byId(id).orElseThrow();
            for (var line : PayLine.values()) {
                // For each pay line as the aim, at least one press triple must land the held bonus
                // on the game's final target line with the held bonus's type; anyMatch stops at
                // the first such triple.
                assertTrue(presses().map(press -> play(GameFlagTable.MISS, held, false, line, LCR, press))
                        .anyMatch(game -> BonusTable.matching(id, new StoppedReelGrid(ReelSet.DEFAULT, game.stops()))
                                .filter(match -> match.line() == game.target()
                                        && match.definition().bonusType() == held.bonusType())
                                .isPresent()), id + " never lines up aiming at " + line);
            }
        }
    }

    @Test
    void linesPayTheirRoleAndTheCornerCherryPaysOnce() {
        var paytable = MachineDataRegistry.defaultMachine().paytable().values();
        for (var entry : paytable) {
            if (entry.pattern() != PaytableEntry.Pattern.ALL_LINES) {
                continue;
            }
            var stops = new EnumMap<SlotReel, Integer>(SlotReel.class);
            for (var reel : SlotReel.values()) {
                // Stops each reel at the strip index of the entry's symbol, which puts that symbol
                // on the middle row, so the win is expected on PayLine.MIDDLE.
                stops.put(reel, ReelSet.DEFAULT.strip(reel).indexOf(entry.symbolFor(reel)));
            }
            var result = GameResultController.resolveNormal(ReelSet.DEFAULT, stops);
            assertTrue(result.wins().contains(new GameResultController.LineWin(PayLine.MIDDLE, entry.winningRole(), entry.payout())), entry.id());
            assertEquals(entry.replay(), result.replay(), entry.id());
        }
        // Left index 4 is a CHERRY: stopped at 3 it is on TOP, at 5 on BOTTOM, at 4 on the unpaid middle row.
        var rows = Map.of(3, List.of(new GameResultController.LineWin(PayLine.TOP, SlotWinningRole.CHERRY, 2)),
                5, List.of(new GameResultController.LineWin(PayLine.BOTTOM, SlotWinningRole.CHERRY, 2)), 4, List.of());
        // Each case expects exactly the listed wins: one 2-medal cherry win on one line at 3 or 5,
        // and none at 4.
        rows.forEach((left, wins) -> assertEquals(wins, GameResultController.resolveNormal(ReelSet.DEFAULT,
                Map.of(L, left, C, 0, R, 0)).wins(), "left at " + left));
    }

    @Test
    void bonusGamesWinTheSelectedRoleAndEndAtTheirLimit() {
        for (var flag : List.of(GameFlagTable.BELL, GameFlagTable.CHERRY)) {
            // play may have turned a CHERRY into BELL on the left stop, so the expected role is
            // read from the flag the game ended with.
            assertNone(presses().map(press -> play(flag, null, true, null, LCR, press)),
                    game -> !game.won(game.flag().role().name()), "bonus game lost with " + flag.id());
        }
        for (var type : List.of(SlotBonusType.BIG, SlotBonusType.REG)) {
            var total = 0;
            var games = 0;
            BonusController.BonusGameResult result;
            do {
                // Feeds each game's total back in until the result reports finished; every game
                // must pay 14.
                result = BonusController.resolveGame(type, total, true);
                assertEquals(14, result.payout());
                total = result.total();
                games++;
            } while (!result.finished());
            // BIG must finish on its 18th game and REG on its 8th.
            assertEquals(type == SlotBonusType.BIG ? 18 : 8, games, type.name());
        }
        // With the last argument false, a REG at total 28 pays nothing, keeps the total at 28 and
        // does not finish.
        assertEquals(new BonusController.BonusGameResult(0, 28, false), BonusController.resolveGame(SlotBonusType.REG, 28, false));
    }
}
