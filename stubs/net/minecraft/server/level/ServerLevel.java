// Stand-in for Minecraft's ServerLevel (not the game's code): the server's world; ticks it and copies block changes to the client's level.
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private static final Connection CLIENT_CONNECTION = new Connection();
    private final MinecraftServer server;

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

    /** One server tick of this level: game time, block entity tickers, then entities. */
    public void tick() {
        gameTime++;
        tickBlockEntities();
        tickEntityList();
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
