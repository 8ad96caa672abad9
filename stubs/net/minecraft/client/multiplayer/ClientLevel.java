// Stand-in for Minecraft's ClientLevel (not the game's code): the client's copy of the world, fed by the server level.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() {
        super(true, RandomSource.create());
    }

    /** Plays a sound at a position through the client's sound manager (a sound the server sent). */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(sound.getLocation(), source, volume, pitch,
                RandomSource.create(), false, 0, SoundInstance.Attenuation.LINEAR, x, y, z, false));
    }

    public void setGameTime(long time) {
        this.gameTime = time;
    }
}
