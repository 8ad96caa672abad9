// Stand-in for Minecraft's SoundManager (not the game's code): records what was played and keeps the set of playing sounds; no audio.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.common.NeoForge;

public class SoundManager {
    /** Every sound that started playing, in order (a delayed sound when its delay ran out). */
    public final List<SoundInstance> played = new ArrayList<>();
    private final Set<SoundInstance> active = new LinkedHashSet<>();
    private final Map<SoundInstance, Integer> delayed = new LinkedHashMap<>();

    /** Plays the sound that PlaySoundEvent's listeners leave (none when they drop it). */
    public void play(SoundInstance requested) {
        SoundInstance sound = NeoForge.EVENT_BUS.post(new PlaySoundEvent(requested)).getSound();
        if (sound == null) return;
        if (sound instanceof AbstractTickableSoundInstance tickable && tickable.isStopped()) return;
        played.add(sound);
        active.add(sound);
    }

    public void playDelayed(SoundInstance sound, int delay) {
        delayed.put(sound, delay);
    }

    public void stop(SoundInstance sound) {
        active.remove(sound);
        delayed.remove(sound);
    }

    /** Stops every sound. */
    public void stop() {
        active.clear();
        delayed.clear();
    }

    public boolean isActive(SoundInstance sound) {
        return active.contains(sound);
    }

    /**
     * One client tick: tickable sounds tick and leave when stopped; a sound that is neither
     * tickable nor looping has finished after the tick it started in; delayed sounds count down.
     */
    public void tick() {
        for (SoundInstance sound : List.copyOf(active)) {
            if (sound instanceof AbstractTickableSoundInstance tickable) {
                if (!tickable.isStopped()) tickable.tick();
                if (tickable.isStopped()) active.remove(sound);
            } else if (!sound.isLooping()) {
                active.remove(sound);
            }
        }
        List<SoundInstance> due = new ArrayList<>();
        delayed.replaceAll((sound, ticks) -> ticks - 1);
        delayed.entrySet().removeIf(entry -> entry.getValue() <= 0 && due.add(entry.getKey()));
        due.forEach(this::play);
    }
}
