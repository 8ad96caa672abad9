/*
 * Chooses where a stopping reel comes to rest, given the flagged role, any held bonus and the
 * reels already stopped. determineStop builds a preferred stop from pulls, bonus or reach targets
 * and control tables, then vets it against forbidden outcomes; if it fails, it scans the
 * candidates from ReelController in their given order for the first acceptable one. Bonus games go
 * through determineBonusStop instead. Each check adds the candidate to the stopped positions to
 * form a would-be result. StopResult reports the stop, its forward slip, the role pulled in and
 * the role kicked away.
 */
package jp.peldabex.japanesepachislot.slot;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Chooses reel stop positions for normal and bonus games from the machine data. */
public final class NormalReelController {
    /**
     * Strips used for every symbol lookup and for normalizing positions in this class.
     */
    private final ReelSet reelSet;
    /**
     * True only when each reel's strip in reelSet equals the machine's own strip for that reel.
     * The first-stop control tables are applied only in that case.
     */
    private final boolean usesTableReels;
    private final ReelController positions;
    /**
     * Paytable entries converted in paytable order. ruleFor and completedInactiveRole both return
     * the first match, so this order decides which rule wins when several match.
     */
    private final List<RoleRule> rules;
    private final Map<String, BonusDefinition> bonuses;
    /**
     * Reel control tables by id, read through controlById, which falls back instead of returning
     * null.
     */
    private final Map<String, ReelControlDefinition> controls;
    /**
     * Passed to ReachPatternTable both to pick a preferred target and to veto stops that would
     * complete a forbidden pattern.
     */
    private final List<ReachPattern> reachPatterns;

    public NormalReelController(ReelSet reelSet) {
        // Rules, bonuses and controls come from the registry's default machine while stops use the
        // given strips; usesTableReels then depends on those strips matching the default
        // machine's.
        this(reelSet, MachineDataRegistry.defaultMachine());
    }

    public NormalReelController(MachineDefinition machine) {
        // Strips come from the machine itself, so the table comparison is made against that
        // machine's own reels.
        this(machine.reels(), machine);
    }

    private NormalReelController(ReelSet reelSet, MachineDefinition machine) {
        this.reelSet = reelSet;
        this.usesTableReels = Arrays.stream(SlotReel.values())
                .allMatch(reel -> reelSet.strip(reel).equals(machine.reels().strip(reel)));
        this.positions = new ReelController(reelSet);
        this.rules = machine.paytable().values().stream().map(RoleRule::fromPaytable).toList();
        this.bonuses = machine.bonuses();
        this.controls = machine.reelControls();
        this.reachPatterns = machine.reachPatterns();
    }

    public StopResult determineStop(StopContext context) {
        // The raw press position is normalized once; slipDistance measures every returned stop
        // forward from this value.
        int input = reelSet.normalizePosition(context.stoppingReel(), context.inputPosition());
        if (context.bonusGame()) {
            return determineBonusStop(context, input);
        }
        // Null when no paytable entry has the flag's role; every later use of active checks for
        // null first.
        RoleRule active = ruleFor(context.currentGameFlag().role());
        ReelControlDefinition currentControl = controlById(context.currentGameFlag().reelControlId());
        // Defaults are to stop where pressed, with nothing pulled and no bonus line; the branches
        // below may replace them.
        int preferred = input; SlotRole pulled = SlotRole.NONE; PayLine resolvedBonusLine = null;
        // A companion cherry takes priority over the flagged role's own pull. It applies only to a
        // centre stop right after a left-first stop under a plain cherry flag.
        Integer companionCherry = companionCherryStop(context, input);
        if (companionCherry != null) {
            preferred = companionCherry;
            pulled = SlotRole.CHERRY;
        } else if (active != null && active.pullReels().contains(context.stoppingReel())) {
            Integer flexibleStop = flexibleRoleStop(context, input, active);
            if (flexibleStop != null) { preferred = flexibleStop; pulled = active.role(); }
        } else {
            // With no pull on this reel, targets are tried in order: the held bonus's line, a
            // reach pattern, then the control's preferred symbol for this reel. Only the first
            // non-null one is used, and only the bonus target records a pay line.
            BonusTarget bonusTarget = findHeldBonusTarget(context, input);
            ReachPatternTable.ReachTarget reachTarget = ReachPatternTable.preferredTarget(
                    reachPatterns, context, reelSet, input);
            SlotSymbol currentTarget = currentControl.preferredSymbol(context.stoppingReel());
            if (bonusTarget != null) { preferred = bonusTarget.position(); resolvedBonusLine = bonusTarget.line(); }
            else if (reachTarget != null) preferred = positions.calculateSymbolStop(context.stoppingReel(),
                    input, reachTarget.symbol(), reachTarget.row());
            else if (currentTarget != null) preferred = positions.calculateSymbolStop(context.stoppingReel(), input, currentTarget);
        }
        // Only the very first stop of a game uses the first-stop table, and only on the machine's
        // own strips. A non-null table stop overrides whatever was chosen above, while pulled
        // keeps its earlier value.
        if (usesTableReels && context.stopOrder().isEmpty()) {
            ReelControlDefinition table = currentControl;
            // With no role flagged but a bonus held, the first stop follows the held bonus's control table.
            if (context.currentGameFlag().role() == SlotRole.NONE && context.heldBonus() != null
                    && !context.currentGameFlag().hasBonus()) {
                table = controlById(context.heldBonus().reelControlId());
            }
            // alternateFirstStop picks the alternate entry; a null result leaves the earlier
            // preference in place.
            Integer tableStop = table.firstStop(context.stoppingReel(), input, context.alternateFirstStop());
            if (tableStop != null) {
                preferred = tableStop;
                // The bonus line is cleared, then, with a held bonus under a NONE flag, set again
                // to the first pay line in PayLine order on which the table stop passes
                // matchesBonusLine for the held bonus.
                resolvedBonusLine = null;
                if (context.heldBonus() != null && context.currentGameFlag().role() == SlotRole.NONE) {
                    for (PayLine line : PayLine.values()) {
                        if (matchesBonusLine(context, context.heldBonus(), line, preferred)) {
                            resolvedBonusLine = line;
                            break;
                        }
                    }
                }
            }
        }
        // A replay flagged with the centre reel first skips every other check once
        // middleReplayStop finds a stop. That result reports REPLAY pulled and nothing kicked.
        if (isCenterFirstReplay(context)) {
            Integer middle = middleReplayStop(context, input, active);
            if (middle != null) return StopResult.accepted(middle,
                    slipDistance(context.stoppingReel(), input, middle), SlotRole.REPLAY, SlotRole.NONE);
        }
        // The preferred stop is vetted four ways: an unflagged role completed, a disallowed bonus
        // line, a forbidden reach pattern, and an unflagged left-only symbol on the left reel.
        // forbidden keeps the offending role so it can be reported as kicked even when a different
        // stop is chosen.
        RoleRule forbidden = completedInactiveRole(context, preferred);
        boolean forbiddenBonus = completesForbiddenBonus(context, preferred);
        boolean forbiddenReach = ReachPatternTable.completesForbiddenPattern(
                reachPatterns, context, reelSet, preferred);
        boolean forbiddenCherry = showsUnflaggedLeftCherry(context, preferred);
        if (forbidden == null && !forbiddenBonus && !forbiddenReach && !forbiddenCherry) {
            return StopResult.accepted(preferred, slipDistance(context.stoppingReel(), input, preferred),
                    pulled, SlotRole.NONE, resolvedBonusLine);
        }
        // Bell flags and centre-first replays get a stricter search first. The candidate must also
        // keep a pay line on which this reel and all stopped reels show the role's symbols, so the
        // role stays winnable. Such a stop reports the active role as pulled.
        if (active != null && (active.role() == SlotRole.BELL || isCenterFirstReplay(context))) {
            for (int candidate : positions.stopCandidates(context.stoppingReel(), input)) {
                if (preservesRoleLine(context, candidate, active) && completedInactiveRole(context, candidate) == null
                        && !completesForbiddenBonus(context, candidate)
                        && !ReachPatternTable.completesForbiddenPattern(reachPatterns, context, reelSet, candidate)
                        && !showsUnflaggedLeftCherry(context, candidate)) {
                    return StopResult.accepted(candidate,
                            slipDistance(context.stoppingReel(), input, candidate), active.role(),
                            forbidden == null ? SlotRole.NONE : forbidden.role());
                }
            }
        }
        // Otherwise take the first candidate that completes nothing forbidden.
        for (int candidate : positions.stopCandidates(context.stoppingReel(), input)) {
            if (completedInactiveRole(context, candidate) == null && !completesForbiddenBonus(context, candidate)
                    && !ReachPatternTable.completesForbiddenPattern(reachPatterns, context, reelSet, candidate)
                    && !showsUnflaggedLeftCherry(context, candidate)) {
                // Pulled is reported only on a reel the role pulls on, and only when the
                // candidate's own position (offset zero, no pay-line check) shows the role's
                // symbol for this reel.
                SlotRole finalPulled = active != null && active.pullReels().contains(context.stoppingReel())
                        && reelSet.symbolAt(context.stoppingReel(), candidate)
                        == active.symbol(context.stoppingReel()) ? active.role() : SlotRole.NONE;
                return StopResult.accepted(candidate,
                        slipDistance(context.stoppingReel(), input, candidate), finalPulled,
                        forbidden == null ? SlotRole.NONE : forbidden.role());
            }
        }
        // Same search without the reach-pattern check.
        for (int candidate : positions.stopCandidates(context.stoppingReel(), input)) {
            // Stops found in this relaxed search never report a pulled role, even if the candidate
            // shows the role's symbol.
            if (!completesForbiddenBonus(context, candidate)
                    && completedInactiveRole(context, candidate) == null
                    && !showsUnflaggedLeftCherry(context, candidate))
                return StopResult.accepted(candidate,
                        slipDistance(context.stoppingReel(), input, candidate),
                        SlotRole.NONE, forbidden == null ? SlotRole.NONE : forbidden.role());
        }
        // The last relaxation applies only when the preferred stop broke a bonus rule. Any
        // candidate that merely avoids a forbidden bonus line is then taken, even if it completes
        // an unflagged role or shows a left-only symbol.
        if (forbiddenBonus) {
            for (int candidate : positions.stopCandidates(context.stoppingReel(), input)) {
                if (!completesForbiddenBonus(context, candidate))
                    return StopResult.accepted(candidate,
                            slipDistance(context.stoppingReel(), input, candidate),
                            SlotRole.NONE, forbidden == null ? SlotRole.NONE : forbidden.role());
            }
        }
        // No acceptable candidate: keep the preferred stop.
        return StopResult.accepted(preferred, slipDistance(context.stoppingReel(), input, preferred),
                pulled, forbidden == null ? SlotRole.NONE : forbidden.role());
    }

    /**
     * A shorter form of the normal path, with no companion cherry, bonus or reach targets, control
     * tables, replay handling or reach-pattern checks. Kicked is NONE on every path except the
     * cherry branch.
     */
    private StopResult determineBonusStop(StopContext context, int input) {
        // Cherry flags in bonus games use their own arbitration between cherry and bell.
        if (context.currentGameFlag().role() == SlotRole.CHERRY) {
            return determineBonusCherryStop(context, input);
        }
        RoleRule active = ruleFor(context.currentGameFlag().role());
        int preferred = input; SlotRole pulled = SlotRole.NONE; PayLine resolvedBonusLine = null;
        if (active != null && active.pullReels().contains(context.stoppingReel())) {
            Integer flexibleStop = flexibleRoleStop(context, input, active);
            if (flexibleStop != null) { preferred = flexibleStop; pulled = active.role(); }
        }
        // The preferred stop is kept if it completes no unflagged role, no disallowed bonus and
        // shows no unflagged left-only symbol. Otherwise the nearest candidate passing the same
        // three checks is used, and failing that the preferred stop is returned anyway.
        if (completedInactiveRole(context, preferred) == null
                && !completesForbiddenBonus(context, preferred)
                && !showsUnflaggedLeftCherry(context, preferred)) {
            return StopResult.accepted(preferred,
                    slipDistance(context.stoppingReel(), input, preferred), pulled, SlotRole.NONE);
        }
        for (int candidate : positions.stopCandidates(context.stoppingReel(), input)) {
            if (completedInactiveRole(context, candidate) == null
                    && !completesForbiddenBonus(context, candidate)
                    && !showsUnflaggedLeftCherry(context, candidate)) {
                SlotRole finalPulled = active != null && active.pullReels().contains(context.stoppingReel())
                        && reelSet.symbolAt(context.stoppingReel(), candidate)
                        == active.symbol(context.stoppingReel()) ? active.role() : SlotRole.NONE;
                return StopResult.accepted(candidate,
                        slipDistance(context.stoppingReel(), input, candidate), finalPulled, SlotRole.NONE);
            }
        }
        return StopResult.accepted(preferred,
                slipDistance(context.stoppingReel(), input, preferred), pulled, SlotRole.NONE);
    }

    /**
     * Without both a cherry rule and a bell rule, the reel stops exactly where pressed with zero
     * slip.
     */
    private StopResult determineBonusCherryStop(StopContext context, int input) {
        RoleRule cherry = ruleFor(SlotRole.CHERRY);
        RoleRule bell = ruleFor(SlotRole.BELL);
        SlotReel reel = context.stoppingReel();
        if (cherry == null || bell == null) {
            return StopResult.accepted(input, 0, SlotRole.NONE, SlotRole.NONE);
        }
        // On the left reel the cherry is tried first. It takes the nearest candidate showing the
        // cherry symbol in one of the cherry rule's left rows, provided that stop does not also
        // complete the bell.
        if (reel == SlotReel.LEFT) {
            for (int candidate : positions.stopCandidates(reel, input)) {
                boolean cornerCherry = false;
                for (ReelRow row : cherry.leftRows()) {
                    if (reelSet.symbolAt(reel, candidate + row.positionOffset()) == cherry.symbol(reel)) {
                        cornerCherry = true;
                        break;
                    }
                }
                if (cornerCherry && !completesRole(context, candidate, bell)) {
                    return StopResult.accepted(candidate, slipDistance(reel, input, candidate),
                            SlotRole.CHERRY, SlotRole.NONE);
                }
            }
            // Next, a bell line is taken if it does not complete the cherry. After that, any stop
            // completing neither is taken, and then the press position with zero slip. All three
            // outcomes report the cherry as kicked.
            Integer bellStop = bonusBellStop(context, input, false);
            if (bellStop != null && !completesRole(context, bellStop, cherry)) {
                return StopResult.accepted(bellStop, slipDistance(reel, input, bellStop),
                        SlotRole.BELL, SlotRole.CHERRY);
            }
            for (int candidate : positions.stopCandidates(reel, input)) {
                if (!completesRole(context, candidate, cherry) && !completesRole(context, candidate, bell)) {
                    return StopResult.accepted(candidate, slipDistance(reel, input, candidate),
                            SlotRole.NONE, SlotRole.CHERRY);
                }
            }
            return StopResult.accepted(input, 0, SlotRole.NONE, SlotRole.CHERRY);
        }
        // On the centre or right reel, if the cherry rule is already complete on the reels stopped
        // so far, the bell may still be lined up. It must not be completed, because
        // avoidCompletion is then passed as true.
        boolean cherryAlreadyWon = cherry.isComplete(reelSet, context.stoppedPositions());
        Integer bellStop = bonusBellStop(context, input, cherryAlreadyWon);
        if (bellStop != null) {
            return StopResult.accepted(bellStop, slipDistance(reel, input, bellStop),
                    SlotRole.BELL, SlotRole.NONE);
        }
        // With the cherry already won and no acceptable bell line, the nearest stop that avoids
        // completing the bell is taken and the bell is reported kicked. Otherwise the reel stops
        // where pressed.
        if (cherryAlreadyWon) {
            for (int candidate : positions.stopCandidates(reel, input)) {
                if (!completesRole(context, candidate, bell)) {
                    return StopResult.accepted(candidate, slipDistance(reel, input, candidate),
                            SlotRole.NONE, SlotRole.BELL);
                }
            }
        }
        return StopResult.accepted(input, 0, SlotRole.NONE, SlotRole.NONE);
    }

    /**
     * Scans candidates nearest first and, within each, pay lines in PayLine order. It returns the
     * first candidate where this reel and every stopped reel show the bell symbols on that line's
     * rows. With avoidCompletion set, stops that would finish the bell are skipped. Returns null
     * when there is no bell rule or nothing fits.
     */
    private Integer bonusBellStop(StopContext context, int input, boolean avoidCompletion) {
        RoleRule bell = ruleFor(SlotRole.BELL);
        if (bell == null) return null;
        SlotReel reel = context.stoppingReel();
        for (int candidate : positions.stopCandidates(reel, input)) {
            for (PayLine line : PayLine.values()) {
                if (reelSet.symbolAt(reel, candidate + line.rowFor(reel).positionOffset())
                        != bell.symbol(reel)) {
                    continue;
                }
                boolean compatible = true;
                for (var stopped : context.stoppedPositions().entrySet()) {
                    if (reelSet.symbolAt(stopped.getKey(),
                            stopped.getValue() + line.rowFor(stopped.getKey()).positionOffset())
                            != bell.symbol(stopped.getKey())) {
                        compatible = false;
                        break;
                    }
                }
                if (compatible && (!avoidCompletion || !completesRole(context, candidate, bell))) {
                    return candidate;
                }
            }
        }
        return null;
    }

    /**
     * Puts the normalized candidate into a copy of the stopped positions and asks the rule whether
     * that result completes it; the context's own map is left unchanged.
     */
    private boolean completesRole(StopContext context, int candidate, RoleRule role) {
        EnumMap<SlotReel, Integer> result = new EnumMap<>(SlotReel.class);
        result.putAll(context.stoppedPositions());
        result.put(context.stoppingReel(), reelSet.normalizePosition(context.stoppingReel(), candidate));
        return role.isComplete(reelSet, result);
    }

    /**
     * True in a normal game with a replay flag when the centre reel was stopped first, or is
     * stopping now with nothing stopped before it. getFirst is only reached when the order is
     * non-empty.
     */
    private boolean isCenterFirstReplay(StopContext context) {
        return !context.bonusGame()
                && context.currentGameFlag().role() == SlotRole.REPLAY
                && (context.stopOrder().isEmpty()
                ? context.stoppingReel() == SlotReel.CENTER
                : context.stopOrder().getFirst() == SlotReel.CENTER);
    }

    private Integer middleReplayStop(StopContext context, int input, RoleRule active) {
        // Lines the replay up on the middle row when every stopped reel already shows it there.
        if (active == null || active.pattern() != WinPattern.ALL_THREE) return null;
        // If any stopped reel's base position lacks its replay symbol, no aligned line is
        // possible, so null is returned before scanning.
        for (var stopped : context.stoppedPositions().entrySet()) {
            if (reelSet.symbolAt(stopped.getKey(), stopped.getValue())
                    != active.symbol(stopped.getKey())) return null;
        }
        // The candidate's own base position must show the replay symbol and pass every check
        // determineStop applies to a preferred stop.
        for (int candidate : positions.stopCandidates(context.stoppingReel(), input)) {
            if (reelSet.symbolAt(context.stoppingReel(), candidate)
                    == active.symbol(context.stoppingReel())
                    && completedInactiveRole(context, candidate) == null
                    && !completesForbiddenBonus(context, candidate)
                    && !ReachPatternTable.completesForbiddenPattern(
                            reachPatterns, context, reelSet, candidate)
                    && !showsUnflaggedLeftCherry(context, candidate)) return candidate;
        }
        return null;
    }

    /**
     * True if on some pay line the candidate's row shows the role's symbol for this reel and each
     * stopped reel's row shows its own symbol. Reels still spinning are not checked.
     */
    private boolean preservesRoleLine(StopContext context, int candidate, RoleRule active) {
        for (PayLine line : PayLine.values()) {
            if (reelSet.symbolAt(context.stoppingReel(),
                    candidate + line.rowFor(context.stoppingReel()).positionOffset())
                    != active.symbol(context.stoppingReel())) continue;
            boolean compatible = true;
            for (var stopped : context.stoppedPositions().entrySet()) {
                if (reelSet.symbolAt(stopped.getKey(),
                        stopped.getValue() + line.rowFor(stopped.getKey()).positionOffset())
                        != active.symbol(stopped.getKey())) {
                    compatible = false;
                    break;
                }
            }
            if (compatible) return true;
        }
        return false;
    }

    /**
     * Candidates are tried nearest first. A left-only role takes the first candidate showing its
     * left symbol in any of its left rows. Other roles take the first candidate that lines up with
     * every stopped reel on some pay line, as in preservesRoleLine.
     */
    private Integer flexibleRoleStop(StopContext context, int input, RoleRule active) {
        for (int candidate : positions.stopCandidates(context.stoppingReel(), input)) {
            if (active.pattern() == WinPattern.LEFT_ONLY) {
                for (ReelRow row : active.leftRows()) {
                    if (reelSet.symbolAt(context.stoppingReel(), candidate + row.positionOffset())
                            == active.symbol(context.stoppingReel())) return candidate;
                }
                continue;
            }
            for (PayLine line : PayLine.values()) {
                if (reelSet.symbolAt(context.stoppingReel(),
                        candidate + line.rowFor(context.stoppingReel()).positionOffset())
                        != active.symbol(context.stoppingReel())) continue;
                boolean compatible = true;
                for (var stopped : context.stoppedPositions().entrySet()) {
                    if (reelSet.symbolAt(stopped.getKey(),
                            stopped.getValue() + line.rowFor(stopped.getKey()).positionOffset())
                            != active.symbol(stopped.getKey())) { compatible = false; break; }
                }
                if (compatible) return candidate;
            }
        }
        return null;
    }

    /**
     * A bonus stop and the pay line it lines up on, passed on to StopResult as the bonus line.
     */
    private record BonusTarget(int position, PayLine line) {}

    /**
     * Needs both a held bonus and a target line from the context. The target line is searched over
     * all candidates first, so a farther stop on it beats a nearer stop on another line.
     */
    private BonusTarget findHeldBonusTarget(StopContext context, int input) {
        BonusDefinition held = context.heldBonus();
        if (held == null || context.bonusTargetLine() == null) return null;
        SlotReel reel = context.stoppingReel();
        PayLine preferredLine = context.bonusTargetLine();
        for (int candidate : positions.stopCandidates(reel, input)) {
            if (matchesBonusLine(context, held, preferredLine, candidate)) {
                return new BonusTarget(candidate, preferredLine);
            }
        }
        // Other lines are only tried on the first stop.
        if (!context.stoppedPositions().isEmpty()) {
            return null;
        }
        // Among the other lines, the nearest candidate wins; at equal slip, the earlier pay line
        // in PayLine order wins.
        for (int candidate : positions.stopCandidates(reel, input)) {
            for (PayLine line : PayLine.values()) {
                if (line != preferredLine && matchesBonusLine(context, held, line, candidate)) {
                    return new BonusTarget(candidate, line);
                }
            }
        }
        return null;
    }

    /**
     * True when this reel's candidate and every stopped reel show the held bonus's symbols on the
     * given line's rows.
     */
    private boolean matchesBonusLine(StopContext context, BonusDefinition held,
            PayLine line, int candidate) {
        SlotReel stopping = context.stoppingReel();
        if (reelSet.symbolAt(stopping, candidate + line.rowFor(stopping).positionOffset())
                != held.symbolFor(stopping)) return false;
        for (var stopped : context.stoppedPositions().entrySet()) {
            if (reelSet.symbolAt(stopped.getKey(),
                    stopped.getValue() + line.rowFor(stopped.getKey()).positionOffset())
                    != held.symbolFor(stopped.getKey())) return false;
        }
        // A bonus line still may not show an unflagged left-reel cherry.
        if (showsUnflaggedLeftCherry(context, candidate)) return false;
        return true;
    }

    /**
     * With a plain CHERRY flag and only the left reel stopped showing a cherry next to the
     * middle row, pulls a cherry into view on the centre reel.
     */
    private Integer companionCherryStop(StopContext context, int input) {
        if (context.currentGameFlag().role() != SlotRole.CHERRY || context.currentGameFlag().hasBonus()
                || context.heldBonus() != null || context.stoppingReel() != SlotReel.CENTER
                || !context.stopOrder().equals(List.of(SlotReel.LEFT))) return null;
        Integer left = context.stoppedPositions().get(SlotReel.LEFT);
        if (left == null) return null;
        // Cherries at offsets +1 and -1 from the left stop are recorded separately so the centre
        // reel can match the same side.
        boolean upper = reelSet.symbolAt(SlotReel.LEFT, left + 1) == SlotSymbol.CHERRY;
        boolean lower = reelSet.symbolAt(SlotReel.LEFT, left - 1) == SlotSymbol.CHERRY;
        if (!upper && !lower) return null;
        // Nearest candidate wins. A cherry at the candidate itself is enough for either side;
        // otherwise the cherry must sit at the same offset as on the left reel.
        for (int candidate : positions.stopCandidates(SlotReel.CENTER, input)) {
            if (reelSet.symbolAt(SlotReel.CENTER, candidate) == SlotSymbol.CHERRY) {
                return candidate;
            }
            if ((upper && reelSet.symbolAt(SlotReel.CENTER, candidate + 1) == SlotSymbol.CHERRY)
                    || (lower && reelSet.symbolAt(SlotReel.CENTER, candidate - 1) == SlotSymbol.CHERRY)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * In a normal game without any bonus, after a centre-first stop showing SEVEN, the right reel
     * may not show SEVEN adjacent to BAR.
     */
    private boolean showsFalseCenterSevenConfirmation(StopContext context, int candidate) {
        // The rule is off in a bonus game, with any bonus held or flagged, on any reel but the
        // right one, and unless the centre reel was stopped first.
        if (context.bonusGame() || context.heldBonus() != null
                || context.currentGameFlag().hasBonus()
                || context.stoppingReel() != SlotReel.RIGHT
                || context.stopOrder().isEmpty()
                || context.stopOrder().getFirst() != SlotReel.CENTER) return false;
        Integer center = context.stoppedPositions().get(SlotReel.CENTER);
        // The centre counts as showing SEVEN when the symbol sits at the stop itself or at the TOP
        // row's offset from it.
        if (center == null || (reelSet.symbolAt(SlotReel.CENTER, center) != SlotSymbol.SEVEN
                && reelSet.symbolAt(SlotReel.CENTER, center + ReelRow.TOP.positionOffset())
                != SlotSymbol.SEVEN)) return false;
        // For example, right-reel position p is refused when p shows BAR and p+1 shows SEVEN, or
        // when p shows SEVEN and p-1 shows BAR.
        return (reelSet.symbolAt(SlotReel.RIGHT, candidate + 1) == SlotSymbol.SEVEN
                        && reelSet.symbolAt(SlotReel.RIGHT, candidate) == SlotSymbol.BAR)
                || (reelSet.symbolAt(SlotReel.RIGHT, candidate) == SlotSymbol.SEVEN
                        && reelSet.symbolAt(SlotReel.RIGHT, candidate - 1) == SlotSymbol.BAR);
    }

    /** Whether the candidate would complete a bonus line that the held bonus does not allow. */
    private boolean completesForbiddenBonus(StopContext context, int candidate) {
        // This check runs before the full-board test, so it can veto a right-reel stop even while
        // another reel is still spinning.
        if (showsFalseCenterSevenConfirmation(context, candidate)) return true;
        EnumMap<SlotReel, Integer> result = new EnumMap<>(SlotReel.class);
        result.putAll(context.stoppedPositions());
        result.put(context.stoppingReel(), reelSet.normalizePosition(context.stoppingReel(), candidate));
        // Bonus lines are judged only once every reel would be stopped; before that, only the
        // check above can report a forbidden bonus.
        if (result.size() != SlotReel.values().length) return false;
        StoppedReelGrid grid = new StoppedReelGrid(reelSet, result);
        BonusDefinition held = context.heldBonus();
        for (PayLine line : PayLine.values()) {
            // Straight bonus-symbol lines are judged by bonus type alone and skip the
            // per-definition matching below. No held bonus forbids them outright, and a held BIG
            // forbids none of them.
            if (BonusTable.isStraightBonusSymbolLine(grid, line)) {
                if (held == null) return true;
                // A held non-BIG bonus forbids BAR lines; a held REG also forbids SEVEN lines.
                if (held.bonusType() != SlotBonusType.BIG
                        && grid.symbol(line, SlotReel.LEFT) == SlotSymbol.BAR
                        && grid.symbol(line, SlotReel.CENTER) == SlotSymbol.BAR
                        && grid.symbol(line, SlotReel.RIGHT) == SlotSymbol.BAR) return true;
                if (held.bonusType() == SlotBonusType.REG
                        && grid.symbol(line, SlotReel.LEFT) == SlotSymbol.SEVEN
                        && grid.symbol(line, SlotReel.CENTER) == SlotSymbol.SEVEN
                        && grid.symbol(line, SlotReel.RIGHT) == SlotSymbol.SEVEN) return true;
                continue;
            }
            // Any other line is forbidden if it matches a defined bonus, unless a bonus is held
            // with the same symbols as that definition.
            for (BonusDefinition bonus : bonuses.values()) {
                if (BonusTable.matches(bonus, grid, line)
                        && (held == null || !BonusTable.sameSymbols(held, bonus))) return true;
            }
        }
        return false;
    }

    /**
     * Returns the first rule in paytable order whose role is not the flagged one and which the
     * would-be result completes. Left-only rules can complete once the left reel stops; all-three
     * rules need every reel.
     */
    private RoleRule completedInactiveRole(StopContext context, int candidate) {
        EnumMap<SlotReel, Integer> result = new EnumMap<>(SlotReel.class);
        result.putAll(context.stoppedPositions());
        result.put(context.stoppingReel(), reelSet.normalizePosition(context.stoppingReel(), candidate));
        for (RoleRule rule : rules) {
            if (rule.role() != context.currentGameFlag().role() && rule.isComplete(reelSet, result)) return rule;
        }
        return null;
    }

    /**
     * Whether the left stop would show the left-only role's symbol in any visible row while that
     * role is not flagged. A held BIG may show a cherry on the left reel's base position.
     */
    private boolean showsUnflaggedLeftCherry(StopContext context, int candidate) {
        // Only the first left-only rule in paytable order is considered.
        RoleRule leftOnly = rules.stream()
                .filter(rule -> rule.pattern() == WinPattern.LEFT_ONLY)
                .findFirst().orElse(null);
        // Applies only to a left-reel stop, and only when that role is not the flagged one.
        if (leftOnly == null || context.currentGameFlag().role() == leftOnly.role()
                || context.stoppingReel() != SlotReel.LEFT) return false;
        int normalized = reelSet.normalizePosition(SlotReel.LEFT, candidate);
        // The held-BIG exception tests for CHERRY at the base position itself, not for the rule's
        // symbol in other rows.
        if (context.heldBonus() != null && context.heldBonus().bonusType() == SlotBonusType.BIG
                && reelSet.symbolAt(SlotReel.LEFT, normalized) == SlotSymbol.CHERRY) return false;
        // All three visible rows are checked rather than the rule's own leftRows, so the symbol
        // anywhere in view on the left reel counts.
        for (ReelRow row : VISIBLE_ROWS) {
            if (reelSet.symbolAt(SlotReel.LEFT, normalized + row.positionOffset())
                    == leftOnly.symbol(SlotReel.LEFT)) return true;
        }
        return false;
    }

    /**
     * Returns the smallest forward offset, from 0 to MAX_SLIP, at which the normalized input
     * reaches result; if input + 2 normalizes to result, the slip is 2. Callers must pass a result
     * inside that window, or this throws.
     */
    private int slipDistance(SlotReel reel, int input, int result) {
        for (int offset = 0; offset <= ReelController.MAX_SLIP; offset++) {
            if (reelSet.normalizePosition(reel, input + offset) == result) return offset;
        }
        throw new IllegalArgumentException("Result is outside the allowed slip range");
    }

    private RoleRule ruleFor(SlotRole role) {
        for (RoleRule rule : rules) if (rule.role() == role) return rule;
        return null;
    }

    /**
     * Looks up the exact id first, then the first control with no preferred symbols in the map's
     * iteration order, then an empty fallback control. Callers therefore never get null.
     */
    private ReelControlDefinition controlById(String id) {
        ReelControlDefinition definition = controls.get(id);
        if (definition != null) return definition;
        return controls.values().stream()
                .filter(control -> control.preferredSymbols().isEmpty())
                .findFirst().orElse(new ReelControlDefinition("fallback_normal", Map.of()));
    }

    /** How a role's winning symbols are matched. */
    private enum WinPattern { ALL_THREE, LEFT_ONLY }

    /** @param alternateFirstStop selects the alternate entry of the first-stop control table */
    public record StopContext(GameFlagDefinition currentGameFlag, BonusDefinition heldBonus,
            boolean bonusGame, SlotReel stoppingReel, int inputPosition,
            Map<SlotReel, Integer> stoppedPositions, Map<SlotReel, Integer> stopInputPositions,
            Set<SlotReel> unstoppedReels, List<SlotReel> stopOrder, PayLine bonusTargetLine,
            boolean alternateFirstStop) {
        /**
         * alternateFirstStop defaults to false.
         */
        public StopContext(GameFlagDefinition current, BonusDefinition held, boolean bonus,
                SlotReel stopping, int input, Map<SlotReel, Integer> stoppedPositions,
                Map<SlotReel, Integer> stopInputs, Set<SlotReel> unstopped,
                List<SlotReel> stopOrder, PayLine bonusTarget) {
            this(current, held, bonus, stopping, input, stoppedPositions, stopInputs,
                    unstopped, stopOrder, bonusTarget, false);
        }

        /**
         * No bonus target line and no alternate first stop.
         */
        public StopContext(GameFlagDefinition currentGameFlag, BonusDefinition heldBonus,
                boolean bonusGame, SlotReel stoppingReel, int inputPosition,
                Map<SlotReel, Integer> stoppedPositions, Map<SlotReel, Integer> stopInputPositions,
                Set<SlotReel> unstoppedReels, List<SlotReel> stopOrder) {
            this(currentGameFlag, heldBonus, bonusGame, stoppingReel, inputPosition,
                    stoppedPositions, stopInputPositions, unstoppedReels, stopOrder, null);
        }
        /**
         * Collections are copied into immutable form, and the copies reject null collections and
         * null elements. Construction fails unless the stopping reel is still in the unstopped
         * set.
         */
        public StopContext {
            stoppedPositions = Map.copyOf(stoppedPositions);
            stopInputPositions = Map.copyOf(stopInputPositions);
            unstoppedReels = Set.copyOf(unstoppedReels);
            stopOrder = List.copyOf(stopOrder);
            if (!unstoppedReels.contains(stoppingReel))
                throw new IllegalArgumentException("Stopping reel must still be running");
        }
    }

    /**
     * Results built by the accepted factories have accepted set to true. slipCount is the forward
     * distance from the press to finalPosition, and bonusLine is null unless a held-bonus line was
     * resolved.
     */
    public record StopResult(int finalPosition, int slipCount, SlotRole pulledRole,
            SlotRole kickedRole, boolean accepted, PayLine bonusLine) {
        private static StopResult accepted(int finalPosition, int slipCount,
                SlotRole pulled, SlotRole kicked) {
            return accepted(finalPosition, slipCount, pulled, kicked, null);
        }

        private static StopResult accepted(int finalPosition, int slipCount,
                SlotRole pulled, SlotRole kicked, PayLine bonusLine) {
            return new StopResult(finalPosition, slipCount, pulled, kicked, true, bonusLine);
        }

        private static StopResult rejected(int inputPosition, SlotRole kicked) {
            return new StopResult(inputPosition, 0, SlotRole.NONE, kicked, false, null);
        }
    }

    /**
     * symbols holds only the left symbol for left-only rules and one symbol per reel otherwise.
     * pullReels lists where the role may pull, and leftRows lists the left-reel rows that count
     * for left-only matching.
     */
    private record RoleRule(SlotRole role, Map<SlotReel, SlotSymbol> symbols,
            Set<SlotReel> pullReels, WinPattern pattern, Set<ReelRow> leftRows) {
        private static RoleRule fromPaytable(PaytableEntry entry) {
            EnumMap<SlotReel, SlotSymbol> symbols = new EnumMap<>(SlotReel.class);
            Set<SlotReel> pullReels; WinPattern pattern;
            // A left-only entry records only the left symbol and pulls only on the left reel. Any
            // other pattern needs its symbol on every reel along one pay line and may pull on all
            // reels.
            if (entry.pattern() == PaytableEntry.Pattern.LEFT_ONLY) {
                symbols.put(SlotReel.LEFT, entry.symbolFor(SlotReel.LEFT));
                pullReels = EnumSet.of(SlotReel.LEFT); pattern = WinPattern.LEFT_ONLY;
            } else {
                for (SlotReel reel : SlotReel.values()) symbols.put(reel, entry.symbolFor(reel));
                pullReels = EnumSet.allOf(SlotReel.class); pattern = WinPattern.ALL_THREE;
            }
            return new RoleRule(entry.role(), symbols, pullReels, pattern, entry.leftRows());
        }
        private SlotSymbol symbol(SlotReel reel) { return symbols.get(reel); }
        /**
         * A left-only rule is complete once the left reel is stopped with its symbol in any of
         * leftRows. Any other rule needs every reel in the result and some pay line showing each
         * reel's symbol.
         */
        private boolean isComplete(ReelSet reels, Map<SlotReel, Integer> result) {
            if (pattern == WinPattern.LEFT_ONLY) {
                Integer left = result.get(SlotReel.LEFT);
                if (left == null) return false;
                for (ReelRow row : leftRows) {
                    if (reels.symbolAt(SlotReel.LEFT, left + row.positionOffset()) == symbol(SlotReel.LEFT))
                        return true;
                }
                return false;
            }
            if (result.size() != SlotReel.values().length) return false;
            StoppedReelGrid grid = new StoppedReelGrid(reels, result);
            for (PayLine line : PayLine.values()) {
                boolean matches = true;
                for (SlotReel reel : SlotReel.values()) {
                    if (grid.symbol(line, reel) != symbol(reel)) { matches = false; break; }
                }
                if (matches) return true;
            }
            return false;
        }
    }

    /**
     * Rows scanned by showsUnflaggedLeftCherry, which covers the whole visible window of the left
     * reel.
     */
    private static final List<ReelRow> VISIBLE_ROWS =
            List.of(ReelRow.TOP, ReelRow.MIDDLE, ReelRow.BOTTOM);
}
