// Stand-in for Minecraft's ClientLevel (not the game's code): the client's copy of the world, fed by the server level.
package net.minecraft.client.multiplayer;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() {
        super(true, RandomSource.create());
    }

    public void setGameTime(long time) {
        this.gameTime = time;
    }
}
