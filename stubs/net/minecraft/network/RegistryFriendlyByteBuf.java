// Stand-in for Minecraft's RegistryFriendlyByteBuf (not the game's code): the FriendlyByteBuf of menu data and payloads, without a RegistryAccess.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
