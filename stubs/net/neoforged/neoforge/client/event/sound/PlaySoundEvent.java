// Stand-in for NeoForge's PlaySoundEvent (not NeoForge's code): posted on the game bus when the client sound manager is asked to play a sound; a listener may replace it or drop it (null).
package net.neoforged.neoforge.client.event.sound;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.neoforged.bus.api.Event;
import org.jetbrains.annotations.Nullable;

public class PlaySoundEvent extends Event {
    private final SoundInstance originalSound;
    private @Nullable SoundInstance sound;

    public PlaySoundEvent(SoundInstance sound) {
        this.originalSound = sound;
        this.sound = sound;
    }

    /** The sound that will play (null: none). */
    public @Nullable SoundInstance getSound() {
        return sound;
    }

    public void setSound(@Nullable SoundInstance sound) {
        this.sound = sound;
    }
}
