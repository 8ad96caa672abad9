// Stand-in for NeoForge's PacketDistributor (not NeoForge's code): sends payloads across the single-player loopback: encode, decode, run the other side's handler.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Unlike NeoForge, which queues the payload on the client's connection, this stub encodes it,
 * decodes it and runs the server handler at once on the calling thread, so the handler has
 * finished before sendToServer returns.
 */
public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** From the client's player to its server player. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player local = Minecraft.getInstance().player;
        if (local == null) {
            throw new IllegalStateException("No client player to send from");
        }
        MinecraftServer server = MinecraftServer.current();
        ServerPlayer sender = server == null ? null : server.getPlayerList().getPlayer(local.getUUID());
        if (sender == null) {
            throw new IllegalStateException("The client is not connected to a server");
        }
        deliver(payload, PayloadRegistrar.Flow.SERVERBOUND, sender);
        for (CustomPacketPayload next : payloads) {
            deliver(next, PayloadRegistrar.Flow.SERVERBOUND, sender);
        }
    }

    private static void deliver(CustomPacketPayload payload, PayloadRegistrar.Flow flow, Player receiverPlayer) {
        PayloadRegistrar.Registration<?> registration = PayloadRegistrar.find(payload.type().id());
        if (registration == null || registration.flow() != flow) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered " + flow);
        }
        handle(registration, payload, receiverPlayer);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(PayloadRegistrar.Registration<T> registration, CustomPacketPayload payload, Player player) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        registration.codec().encode(buf, (T) payload);
        T received = registration.codec().decode(buf);
        registration.handler().handle(received, new IPayloadContext() {
            @Override
            public Player player() {
                return player;
            }
        });
    }
}
