/*
 * Holds a working copy of one machine's addon state for an addon callback. It exposes read-only
 * game facts (bet, setting, reel positions, stop order) alongside mutable flags, data and
 * presentation compounds and a bonus-active bit. Flags are gated by the declared flag set, sound
 * cues are validated as they are queued, and snapshot returns the edited state for the caller to
 * store.
 */
package jp.peldabex.japanesepachislot.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public final class MachineContext {
    public record Sound(ResourceLocation id, float volume, float pitch) {}

    private final List<Sound> sounds = new ArrayList<>();

    public void sound(ResourceLocation id, float volume, float pitch) {
        // Allows at most eight cues per context, volume from 0 to 2 and pitch from 0.5 to 2. The
        // isFinite checks are needed because NaN fails every comparison and would otherwise slip
        // past the range tests.
        if (id == null || !Float.isFinite(volume) || !Float.isFinite(pitch)
                || volume < 0f || volume > 2f || pitch < 0.5f || pitch > 2f || sounds.size() >= 8) {
            throw new IllegalArgumentException("Invalid sound cue");
        }
        sounds.add(new Sound(id, volume, pitch));
    }

    public List<Sound> sounds() {
        return List.copyOf(sounds);
    }
    private final CompoundTag state;
    private final Set<ResourceLocation> definitions;
    private final int bet;
    private final int setting;
    private final List<Integer> positions;
    private final List<Integer> order;

    public MachineContext(
            CompoundTag state,
            Set<ResourceLocation> definitions,
            int bet,
            int setting,
            List<Integer> positions,
            List<Integer> order
    ) {
        // The state is copied, so edits stay local until snapshot is read.
        this.state = state.copy();
        this.definitions = Set.copyOf(definitions);
        this.bet = bet;
        this.setting = setting;
        this.positions = List.copyOf(positions);
        this.order = List.copyOf(order);
    }

    public int bet() {
        return bet;
    }

    public int setting() {
        return setting;
    }

    public List<Integer> positions() {
        return positions;
    }

    public List<Integer> stopOrder() {
        return order;
    }

    public boolean flag(ResourceLocation id) {
        check(id);
        return state.getCompound("Flags").getBoolean(id.toString());
    }

    public void flag(ResourceLocation id, boolean value) {
        check(id);
        // getCompound returns a detached empty tag when Flags is absent, so the put below is what
        // attaches newly set flags.
        CompoundTag flags = state.getCompound("Flags");
        if (value) {
            flags.putBoolean(id.toString(), true);
        } else {
            // Clearing a flag removes its key, so an unset flag and a false flag read the same and
            // the tag stays small.
            flags.remove(id.toString());
        }
        state.put("Flags", flags);
    }

    private void check(ResourceLocation id) {
        if (!definitions.contains(id)) {
            throw new IllegalArgumentException("Undeclared flag: " + id);
        }
    }

    /**
     * Returns a copy, so edits take effect only after the tag is passed back through
     * data(CompoundTag).
     */
    public CompoundTag data() {
        return state.getCompound("Data").copy();
    }

    public void data(CompoundTag data) {
        state.put("Data", data.copy());
    }

    public CompoundTag presentation() {
        return state.getCompound("Presentation").copy();
    }

    public void presentation(CompoundTag data) {
        state.put("Presentation", data.copy());
    }

    public boolean bonusActive() {
        return state.getBoolean("BonusActive");
    }

    public void bonusActive(boolean active) {
        state.putBoolean("BonusActive", active);
    }

    public CompoundTag snapshot() {
        // sizeInBytes estimates the tag's size, and anything above 32768 bytes (32 KiB) throws
        // instead of being returned.
        if (state.sizeInBytes() > 32768) {
            throw new IllegalArgumentException("Addon state exceeds 32 KiB");
        }
        return state.copy();
    }
}
