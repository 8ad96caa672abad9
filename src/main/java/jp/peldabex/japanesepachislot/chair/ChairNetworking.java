/*
 * Registers one client-to-server payload that asks to leave a chair seat, and handles it on the
 * server by dismounting the sender. It also deletes the seat once nobody is left on it.
 */
package jp.peldabex.japanesepachislot.chair;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

@EventBusSubscriber(modid = "japanese_pachislot")
public final class ChairNetworking {
    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // Protocol version "1"; enqueueWork runs the dismount on the main game thread instead of
        // the network thread.
        event.registrar("1").playToServer(LeaveSeat.TYPE, LeaveSeat.CODEC, (LeaveSeat payload, IPayloadContext ctx) -> ctx.enqueueWork(() -> leave(ctx.player())));
    }

    public static void leave(Player player) {
        // Only works on the server, and only when the player is riding a ChairSeatEntity; in any
        // other case it does nothing.
        if (player.level().isClientSide() || !(player.getVehicle() instanceof ChairSeatEntity seat)) return;
        player.stopRiding();
        // Removes the seat as soon as it is empty, without waiting for the seat's own tick check.
        if (seat.getPassengers().isEmpty()) seat.discard();
    }

    public record LeaveSeat() implements CustomPacketPayload {
        public static final Type<LeaveSeat> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("japanese_pachislot", "leave_chair"));
        /**
         * The payload has no fields, so the unit codec writes no bytes and always decodes to the
         * same instance.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, LeaveSeat> CODEC = StreamCodec.unit(new LeaveSeat());
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
