package jp.peldabex.japanesepachislot.slot;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.peldabex.japanesepachislot.brochure.BrochureContent;

import org.jetbrains.annotations.Nullable;

/** One machine's complete rule data, as loaded by MachineDataRegistry. */
public record MachineDefinition(
        ReelSet reels,
        Map<String, PaytableEntry> paytable,
        Map<String, GameFlagDefinition> gameFlags,
        Map<Integer, SettingFlagTable> settings,
        Map<String, BonusDefinition> bonuses,
        Map<String, ReelControlDefinition> reelControls,
        List<ReachPattern> reachPatterns,
        @Nullable BrochureContent brochure
) {
    /**
     * Maps keep file order: paytable, reel control and reach pattern order are read as priorities,
     * and Map.copyOf would lose it.
     */
    public MachineDefinition {
        paytable = ordered(paytable);
        gameFlags = ordered(gameFlags);
        settings = ordered(settings);
        bonuses = ordered(bonuses);
        reelControls = ordered(reelControls);
        reachPatterns = List.copyOf(reachPatterns);
    }

    private static <K, V> Map<K, V> ordered(Map<K, V> map) {
        return Collections.unmodifiableMap(new LinkedHashMap<>(map));
    }
}
