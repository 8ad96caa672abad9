/*
 * Lists the premium celebrations, each with a fixed numeric id. byId turns an id back into a
 * constant and gives NONE for unknown ids. draw builds the eligible list for the given timing and
 * picks one entry uniformly.
 */
package jp.peldabex.japanesepachislot.slot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;

/** Premium celebration drawn for a bonus announcement. */
public enum BonusPremium {
    NONE(0),
    CAT_FIVE(1),
    FAST_LAMP_TEN(2),
    DARK_SEVENS_ONLY(3),
    SOUND_ONE_THEN_FOUR(4),
    SLOW_LAMP(5),
    RAINBOW_LAMP(6),
    STOPPED_REEL_BLACKOUT(7),
    LATE_GUARANTEED_SOUND_AND_SILENT_CONTROLS(8),
    LATE_STOP_SOUND_REPLACEMENT(9),
    EARLY_THREE_SECOND_FREEZE(10),
    EARLY_GUARANTEED_SOUND(11),
    SLOW_BLINK_LAMP(12),
    DYNAMIC_RAINBOW_LAMP(13),
    LATE_THIRD_STOP_FREEZE(14);

    private final int id;

    BonusPremium(int id) {
        this.id = id;
    }

    public int id() {
        return id;
    }

    public static BonusPremium byId(int id) {
        for (BonusPremium premium : values()) {
            if (premium.id == id) {
                return premium;
            }
        }
        return NONE;
    }

    public static BonusPremium draw(RandomSource random, BonusAnnouncementTiming timing) {
        List<BonusPremium> eligible = new ArrayList<>();
        // Ids 1 to 7 run from CAT_FIVE through STOPPED_REEL_BLACKOUT in declaration order; NONE
        // (id 0) is never eligible.
        for (int id = CAT_FIVE.id(); id <= STOPPED_REEL_BLACKOUT.id(); id++) {
            eligible.add(byId(id));
        }
        eligible.add(byId(SLOW_BLINK_LAMP.id()));
        eligible.add(byId(DYNAMIC_RAINBOW_LAMP.id()));
        // LEVER_ON gives 11 candidates (7 + 2 + 2), each with a chance of 1/11. Every other
        // timing, including NONE, gives 12 candidates (7 + 2 + 3), each with a chance of 1/12.
        if (timing == BonusAnnouncementTiming.LEVER_ON) {
            eligible.add(byId(EARLY_THREE_SECOND_FREEZE.id()));
            eligible.add(byId(EARLY_GUARANTEED_SOUND.id()));
        } else {
            eligible.add(byId(LATE_GUARANTEED_SOUND_AND_SILENT_CONTROLS.id()));
            eligible.add(byId(LATE_STOP_SOUND_REPLACEMENT.id()));
            eligible.add(LATE_THIRD_STOP_FREEZE);
        }
        return eligible.get(random.nextInt(eligible.size()));
    }
}
