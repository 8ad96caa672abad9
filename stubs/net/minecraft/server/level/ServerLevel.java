// Stand-in for Minecraft's ServerLevel (not the game's code): the server's world; ticks it and copies block changes to the client's level.
package net.minecraft.server.level;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level {
    private static final Connection CLIENT_CONNECTION = new Connection();
    private final MinecraftServer server;
    /** Each server entity's copy on the client (the client's own player for its server player). */
    private final Map<Entity, Entity> clientCopies = new IdentityHashMap<>();

    public ServerLevel(MinecraftServer server) {
        super(false, RandomSource.create());
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> players() {
        return getAllEntities().stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
    }

    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    /** One server tick of this level: game time, block entity tickers, entities, then the entity changes sent to the client. */
    public void tick() {
        gameTime++;
        tickBlockEntities();
        tickEntityList();
        sendEntityChanges();
    }

    /**
     * Entity tracking toward the client's level (when this level's server is the running one): a new entity gets a
     * copy made by its type at its position and yaw, a removed one loses its copy, and each copy carries the copies
     * of its server entity's passengers. Players other than the client's own have no copy.
     */
    private void sendEntityChanges() {
        ClientLevel client = Minecraft.getInstance().level;
        if (client == null || MinecraftServer.current() != server) {
            return;
        }
        clientCopies.entrySet().removeIf(entry -> {
            boolean gone = entry.getKey().isRemoved() || entry.getValue().level() != client;
            if (gone && !(entry.getValue() instanceof Player)) entry.getValue().discard();
            return gone;
        });
        for (Entity entity : getAllEntities()) {
            Entity copy = clientCopies.get(entity);
            if (copy == null) {
                copy = entity instanceof ServerPlayer player ? player.clientPlayer() : entity.getType().create(client);
                if (copy == null) continue;
                if (!(entity instanceof ServerPlayer)) {
                    copy.setUUID(entity.getUUID());
                    client.addFreshEntity(copy);
                }
                clientCopies.put(entity, copy);
            }
            if (!(entity instanceof ServerPlayer)) {
                copy.moveTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
            }
        }
        for (Map.Entry<Entity, Entity> entry : clientCopies.entrySet()) {
            List<Entity> riders = entry.getKey().getPassengers().stream().map(clientCopies::get).filter(c -> c != null).toList();
            Entity copy = entry.getValue();
            for (Entity rider : copy.getPassengers()) {
                if (!riders.contains(rider)) rider.stopRiding();
            }
            for (Entity rider : riders) {
                if (rider.getVehicle() != copy) rider.startRiding(copy, true);
            }
        }
    }

    /**
     * Records the sound and sends it to the client's player (when this level's server is the running one), as the
     * game does: not when that player is the one left out, nor beyond 16 blocks (16 × volume above volume 1). The
     * client level plays it at the position.
     */
    @Override
    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
        super.playSound(player, x, y, z, sound, source, volume, pitch);
        ClientLevel client = Minecraft.getInstance().level;
        if (client == null || MinecraftServer.current() != server) {
            return;
        }
        double range = 16.0 * Math.max(1.0F, volume);
        for (ServerPlayer listener : players()) {
            if (listener != player && listener.clientPlayer() != null && listener.distanceToSqr(x, y, z) < range * range) {
                client.playLocalSound(x, y, z, sound, source, volume, pitch);
            }
        }
    }

    /**
     * Copies the block at pos to the client's level (when this level's server is the running one). A client block
     * entity made by the copy loads the server entity's getUpdateTag through handleUpdateTag; an existing one gets
     * getUpdatePacket through onDataPacket.
     */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        ClientLevel client = Minecraft.getInstance().level;
        if (client == null || MinecraftServer.current() != server) {
            return;
        }
        BlockEntity before = client.getBlockEntity(pos);
        client.setBlock(pos, getBlockState(pos), Block.UPDATE_ALL);
        BlockEntity serverEntity = getBlockEntity(pos);
        BlockEntity clientEntity = client.getBlockEntity(pos);
        if (serverEntity == null || clientEntity == null) {
            return;
        }
        if (clientEntity != before) {
            clientEntity.handleUpdateTag(serverEntity.getUpdateTag(registryAccess()), client.registryAccess());
        } else {
            Packet<?> packet = serverEntity.getUpdatePacket();
            if (packet instanceof ClientboundBlockEntityDataPacket data) {
                clientEntity.onDataPacket(CLIENT_CONNECTION, data, client.registryAccess());
            }
        }
    }
}
