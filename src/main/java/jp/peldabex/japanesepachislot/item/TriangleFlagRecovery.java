/*
 * Lets a left-click take the flag off a data counter block instead of mining it. The click handler
 * cancels the event on a flagged block. On the client, a START click sends a Recover packet whose
 * server handler runs recover on the main thread, while a server-side START calls recover
 * directly. HELD records the position each player's click claimed so that later events at that
 * spot stay canceled, and the client tick clears the client player's entry once the attack key is
 * up.
 */
package jp.peldabex.japanesepachislot.item;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import jp.peldabex.japanesepachislot.decoration.DataCounterBlock;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

@EventBusSubscriber(modid = "japanese_pachislot")
public final class TriangleFlagRecovery {
    /**
     * Position each player's current left-click has claimed. Weak keys let departed players be
     * collected. In single-player the client and server threads share it, hence synchronized.
     */
    private static final Map<Player, BlockPos> HELD = Collections.synchronizedMap(new WeakHashMap<>());

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent e) {
        // Registers Recover as a client-to-server payload; enqueueWork moves recover onto the main
        // thread instead of running it on the network thread.
        e.registrar("1").playToServer(Recover.TYPE, Recover.CODEC,
                (Recover payload, IPayloadContext context) -> context.enqueueWork(() ->
                        recover(context.player(), payload.pos())));
    }

    /**
     * Carries only the position; recover checks reach, permission and the block again on the
     * server before changing anything.
     */
    public record Recover(BlockPos pos) implements CustomPacketPayload {
        public static final Type<Recover> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(
                "japanese_pachislot", "recover_triangle_flag"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Recover> CODEC =
                StreamCodec.composite(BlockPos.STREAM_CODEC, Recover::pos, Recover::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /** Removes the flag on the server and returns it to the player when allowed. */
    public static boolean recover(Player player, BlockPos pos) {
        Level level = player.level();
        // Reach uses a squared distance of 64, so the block centre must be within 8 blocks; a
        // position in an unloaded chunk is rejected before its state is read.
        if (level.isClientSide() || player.isSpectator() || !level.hasChunkAt(pos)
                || player.distanceToSqr(pos.getCenter()) > 64
                || !level.mayInteract(player, pos)
                || !player.mayUseItemAt(pos, Direction.UP, player.getMainHandItem())) return false;
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof DataCounterBlock)) return false;
        int kind = state.getValue(DataCounterBlock.FLAG);
        if (kind == 0) return false;
        // The flag is cleared before any item is made, so a failed update returns false and gives
        // nothing.
        if (!level.setBlock(pos, state.setValue(DataCounterBlock.FLAG, 0), Block.UPDATE_ALL)) {
            return false;
        }
        if (!player.isCreative()) {
            ItemStack flag = new ItemStack(TriangleFlagItem.itemFor(kind));
            if (!player.getInventory().add(flag)) player.drop(flag, false);
            player.getInventory().setChanged();
            // Broadcasting the open container's changes makes the returned flag appear on the
            // client right away.
            player.containerMenu.broadcastChanges();
        }
        return true;
    }

    @SubscribeEvent
    public static void click(PlayerInteractEvent.LeftClickBlock e) {
        Player player = e.getEntity(); BlockPos pos = e.getPos(); BlockState state = e.getLevel().getBlockState(pos);
        boolean start = e.getAction() == PlayerInteractEvent.LeftClickBlock.Action.START;
        boolean flagged = state.getBlock() instanceof DataCounterBlock && state.getValue(DataCounterBlock.FLAG) != 0;
        // Once START has claimed this position, further client events there are
        // canceled until the attack key is seen released.
        if (e.getLevel().isClientSide() && pos.equals(HELD.get(player))) {
            e.setCanceled(true);
            return;
        }
        // A START at a position not claimed on this side drops the earlier claim; on the server
        // this is the only place a player's entry is cleared.
        if (start) HELD.remove(player);
        // Unflagged blocks outside a claim keep their normal left-click behaviour.
        if (!flagged && !pos.equals(HELD.get(player))) return;
        // Cancel the click on a flagged or held position.
        e.setCanceled(true);
        HELD.put(player, pos.immutable());
        // Only a START on a flagged block triggers recovery; later events at the claimed position
        // are merely canceled.
        if (!start || !flagged) return;
        if (e.getLevel().isClientSide()) PacketDistributor.sendToServer(new Recover(pos));
        else recover(player, pos);
    }

    @EventBusSubscriber(modid = "japanese_pachislot", value = Dist.CLIENT)
    public static final class ClientRelease {
        @SubscribeEvent
        public static void tick(ClientTickEvent.Post e) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null && !mc.options.keyAttack.isDown()) {
                HELD.remove(mc.player);
            }
        }
    }
}
