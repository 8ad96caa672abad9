package jp.peldabex.japanesepachislot.slot;

/**
 * Observable moments available to a premium announcement routine.
 */
public enum BonusAnnouncementTiming {
    /**
     * NONE is not LEVER_ON, so BonusPremium.draw gives it the late premium set.
     */
    NONE,
    LEVER_ON,
    FIRST_STOP_PRESS,
    SECOND_STOP_PRESS,
    THIRD_STOP_PRESS,
    THIRD_STOP_RELEASE
}
