/*
 * Builds the client-only config spec with two integer settings, a reel animation frame cap and a
 * bonus announcement volume percentage. Each is clamped to its range and given a translation key.
 */
package jp.peldabex.japanesepachislot;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class PachislotClientConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.IntValue REEL_FPS_LIMIT;
    public static final ModConfigSpec.IntValue ANNOUNCEMENT_VOLUME;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // The range is 0 to 1000 and the default is 60. 0 means no extra reel cap rather than a
        // stopped reel.
        REEL_FPS_LIMIT = builder
                .comment(
                        "Reel animation FPS cap. Default 60; 0 follows game rendering without an additional cap.",
                        "Does not change input timing, server reel control, or the game's overall FPS limit."
                )
                .translation("japanese_pachislot.configuration.reelFpsLimit")
                .defineInRange("reelFpsLimit", 60, 0, 1000);
        // A percent scale from 0 to 100 with default 100, so the setting can lower or mute the
        // announcement sounds but never raise them above full volume.
        ANNOUNCEMENT_VOLUME = builder.comment(
                "Bonus announcement volume percent. 100 preserves the original volume; 0 mutes it.",
                "Applies locally to both announcement sounds, including premium announcements."
        )
                        .translation("japanese_pachislot.configuration.announcementVolume")
                        .defineInRange("announcementVolume", 100, 0, 100);
        // Built only after both values are defined, since the spec takes the builder's entries at
        // this point.
        SPEC = builder.build();
    }

    private PachislotClientConfig() {
    }
}
