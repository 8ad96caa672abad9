// Stand-in for Minecraft's GameEvent (not the game's code): a vibration-style world event; the stand-in's level ignores them.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;

public class GameEvent {
    public static final Holder<GameEvent> ENTITY_PLACE = Holder.direct(new GameEvent());
}
