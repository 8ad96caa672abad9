package jp.peldabex.japanesepachislot.slot;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Reel strips as data. Any length is kept (brochures carry 1 to 64 symbols per reel); only the
 * machine's own strips are played.
 */
public record MachineReelData(Map<SlotReel, List<SlotSymbol>> strips) {
    /**
     * Every reel must be present and non-empty. The lists are copied, because read() hands over
     * mutable ones.
     */
    public MachineReelData {
        var copy = new EnumMap<SlotReel, List<SlotSymbol>>(SlotReel.class);
        for (var reel : SlotReel.values()) {
            var strip = strips.get(reel);
            if (strip == null || strip.isEmpty()) {
                throw new IllegalArgumentException("Missing or empty reel: " + reel);
            }
            copy.put(reel, List.copyOf(strip));
        }
        strips = Collections.unmodifiableMap(copy);
    }

    public ReelSet toReelSet() {
        return new ReelSet(strips);
    }
}
