// Stand-in for Minecraft's ClientboundStopSoundPacket (not the game's code): asks a client to stop sounds (by id and/or source; null means any).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import org.jetbrains.annotations.Nullable;

public class ClientboundStopSoundPacket implements Packet<ClientGamePacketListener> {
    private final @Nullable ResourceLocation name;
    private final @Nullable SoundSource source;

    public ClientboundStopSoundPacket(@Nullable ResourceLocation name, @Nullable SoundSource source) {
        this.name = name;
        this.source = source;
    }

    public @Nullable ResourceLocation getName() {
        return name;
    }

    public @Nullable SoundSource getSource() {
        return source;
    }
}
