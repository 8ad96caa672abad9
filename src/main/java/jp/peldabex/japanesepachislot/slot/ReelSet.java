/*
 * Holds one symbol strip per reel and reads symbols by wrapped position, so any int, negative
 * included, maps onto the strip. windowAt reads centre + 1 as top and centre − 1 as bottom,
 * matching the ReelRow offsets.
 */
package jp.peldabex.japanesepachislot.slot;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/** Three fixed deterministic reel strips. */
public final class ReelSet {
    public static final ReelSet DEFAULT = MachineDataRegistry.defaultMachine().reels();

    private final EnumMap<SlotReel, List<SlotSymbol>> strips = new EnumMap<>(SlotReel.class);

    public ReelSet(Map<SlotReel, List<SlotSymbol>> strips) {
        for (SlotReel reel : SlotReel.values()) {
            // Every reel needs a non-empty strip, which also keeps floorMod from dividing by zero.
            List<SlotSymbol> strip = List.copyOf(strips.getOrDefault(reel, List.of()));
            if (strip.isEmpty()) {
                throw new IllegalArgumentException("Missing or empty reel: " + reel);
            }
            this.strips.put(reel, strip);
        }
    }

    public List<SlotSymbol> strip(SlotReel reel) {
        return strips.get(reel);
    }

    public int normalizePosition(SlotReel reel, int position) {
        // E.g. on a 21-symbol strip, −1 becomes 20 and 22 becomes 1.
        return Math.floorMod(position, strip(reel).size());
    }

    public SlotSymbol symbolAt(SlotReel reel, int position) {
        return strip(reel).get(normalizePosition(reel, position));
    }

    public ReelWindow windowAt(SlotReel reel, int centerPosition) {
        return new ReelWindow(
                symbolAt(reel, centerPosition + 1),
                symbolAt(reel, centerPosition),
                symbolAt(reel, centerPosition - 1)
        );
    }
}
