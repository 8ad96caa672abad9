/*
 * Plays one looping background track on the client from whichever rainbow speaker is nearest the
 * player. Each ticking speaker registers itself in a weak set and, at most once per 20 game ticks,
 * starts a new Loop if none is playing, choosing a speaker within 16 blocks. The Loop then moves
 * to the nearest speaker within 32 blocks every tick and stops itself when none remains or the
 * level changes. The static level, loop and timer are reset together whenever the client level
 * changes.
 */
package jp.peldabex.japanesepachislot.client;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

import jp.peldabex.japanesepachislot.JapanesePachislotMod;
import jp.peldabex.japanesepachislot.decoration.RainbowSpeakerBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

public final class SpeakerAudio {
    /**
     * Weak keys let unloaded block entities drop out without explicit removal, and nearest also
     * prunes stale entries.
     */
    private static final Set<RainbowSpeakerBlockEntity> SPEAKERS = Collections.newSetFromMap(new WeakHashMap<>());
    private static ClientLevel world;
    private static Loop loop;
    /**
     * MIN_VALUE marks "never checked", which lets the next tick check at once.
     */
    private static long lastCheck = Long.MIN_VALUE;

    public static void tick(RainbowSpeakerBlockEntity be) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || be.getLevel() != mc.level) return;
        if (world != mc.level) {
            if (loop != null) mc.getSoundManager().stop(loop);
            SPEAKERS.clear();
            loop = null;
            world = mc.level;
            lastCheck = Long.MIN_VALUE;
        }
        // Registration happens before the throttle, so speakers that tick during skipped ticks are
        // still found.
        SPEAKERS.add(be);
        long now = world.getGameTime();
        // With lastCheck at 100, ticks 101 to 119 return early and tick 120 checks; a game time
        // earlier than lastCheck checks immediately.
        if (lastCheck != Long.MIN_VALUE && now >= lastCheck && now - lastCheck < 20L) return;
        lastCheck = now;
        if (loop == null || loop.isStopped() || !mc.getSoundManager().isActive(loop)) {
            // 256 is 16 blocks squared, against 1024 (32 blocks) in Loop.tick, so a started track
            // keeps playing until the player is over 32 blocks from every speaker.
            RainbowSpeakerBlockEntity nearest = nearest(world, 256.0D);
            if (nearest == null) return;
            loop = new Loop(world, nearest);
            mc.getSoundManager().play(loop);
        }
    }

    private static RainbowSpeakerBlockEntity nearest(ClientLevel level, double maxDistanceSquared) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return null;
        RainbowSpeakerBlockEntity best = null;
        for (Iterator<RainbowSpeakerBlockEntity> iterator = SPEAKERS.iterator(); iterator.hasNext();) {
            RainbowSpeakerBlockEntity be = iterator.next();
            BlockPos pos = be.getBlockPos();
            if (be.isRemoved() || be.getLevel() != level || !level.hasChunkAt(pos) || level.getBlockEntity(pos) != be) {
                iterator.remove();
                continue;
            }
            double distance = player.distanceToSqr(pos.getCenter());
            // The limit shrinks to each match, so the result is the closest speaker. Because of
            // <=, a tie goes to the later entry, and null means nothing lies within the limit.
            if (distance <= maxDistanceSquared) {
                maxDistanceSquared = distance;
                best = be;
            }
        }
        return best;
    }

    private static final class Loop extends AbstractTickableSoundInstance {
        private final ClientLevel level;

        Loop(ClientLevel level, RainbowSpeakerBlockEntity initial) {
            super(JapanesePachislotMod.SPEAKER_BGM_SOUND.get(), SoundSource.RECORDS, RandomSource.create());
            this.level = level;
            moveTo(initial);
            this.volume = 1.0F;
            this.pitch = 1.0F;
            this.looping = true;
            this.delay = 0;
        }

        private void moveTo(RainbowSpeakerBlockEntity be) {
            Vec3 center = be.getBlockPos().getCenter();
            this.x = center.x;
            this.y = center.y;
            this.z = center.z;
        }

        @Override
        public void tick() {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level != level || mc.player == null) {
                stop();
                return;
            }
            RainbowSpeakerBlockEntity nearest = nearest(level, 1024.0D);
            if (nearest == null) {
                stop();
                return;
            }
            moveTo(nearest);
        }
    }
}
