/*
 * Defines the contract an addon machine implements: an id, declared flags, and the start and
 * finish of each game. It also offers optional hooks for initialization, reel stops, leaving and a
 * brochure. Each game ends in an Outcome record that validates its payout.
 */
package jp.peldabex.japanesepachislot.api;

import java.util.Set;

import jp.peldabex.japanesepachislot.brochure.BrochureContent;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public interface MachineAddon {
    record Outcome(int medals, boolean replay, Entry entry, boolean bonusEnded) {
        public Outcome {
            // A payout must be 0 to 1000 medals and the entry must not be null, with Entry.NONE
            // marking no bonus.
            if (medals < 0 || medals > 1000 || entry == null) {
                throw new IllegalArgumentException("Invalid addon outcome");
            }
        }

        public static Outcome miss() {
            return new Outcome(0, false, Entry.NONE, false);
        }
    }

    enum Entry {
        NONE,
        BIG,
        REG
    }

    default boolean usesBuiltinGame() {
        return false;
    }

    default BrochureContent brochure() {
        return null;
    }

    ResourceLocation id();

    Set<ResourceLocation> flags();

    default void initialize(MachineContext context) {
    }

    void start(MachineContext context, RandomSource random);

    default int stop(MachineContext context, int reel, int positionCode, boolean automatic) {
        return 0;
    }

    Outcome finish(MachineContext context);

    default void leave(MachineContext context) {
    }
}
