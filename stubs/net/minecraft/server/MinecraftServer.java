// Stand-in for Minecraft's MinecraftServer (not the game's code): the integrated single-player server: boots the mod, holds the level, players and commands, and ticks.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import org.jetbrains.annotations.Nullable;

public class MinecraftServer {
    private static @Nullable MinecraftServer current;

    private final ServerLevel overworld;
    private final PlayerList playerList;
    private final Commands commands;

    private MinecraftServer() {
        this.overworld = new ServerLevel(this);
        this.playerList = new PlayerList(this);
        this.commands = new Commands();
    }

    /**
     * Loads the mod (once per JVM), then starts a fresh server (level, players, commands with the mod's commands
     * registered) and gives the client a fresh level with no player.
     */
    public static MinecraftServer startIntegrated() {
        ModLoader.load();
        MinecraftServer server = new MinecraftServer();
        current = server;
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.commands.getDispatcher()));
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.disconnect();
        minecraft.level = new ClientLevel();
        return server;
    }

    /** The server started last, or null before any start. */
    public static @Nullable MinecraftServer current() {
        return current;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public RegistryAccess registryAccess() {
        return overworld.registryAccess();
    }

    /** The server console as a command source (permission level 4). */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, overworld, null, Commands.LEVEL_OWNERS, "Server");
    }

    /**
     * One tick: the level's game time, block entity tickers and entities (players included), then the client's
     * tick with the client level's time brought up to the server's.
     */
    public void tickServer() {
        overworld.tick();
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level != null) {
            minecraft.level.setGameTime(overworld.getGameTime());
        }
        minecraft.tick();
    }

    /**
     * Joins a player with an offline-mode UUID. With {@code client}, the client's player (same profile) and game
     * mode are set up too, as for the one playing on this machine.
     */
    public ServerPlayer addPlayer(String name, boolean client) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        // As on an online server, the profile carries a signed skin property; here both are made from the name.
        Base64.Encoder base64 = Base64.getEncoder();
        profile.getProperties().put("textures", new Property("textures", base64.encodeToString(("skin of " + name).getBytes(StandardCharsets.UTF_8)),
                base64.encodeToString(("signed for " + name).getBytes(StandardCharsets.UTF_8))));
        ServerPlayer player = new ServerPlayer(this, overworld, profile);
        playerList.placeNewPlayer(player);
        if (client) {
            Minecraft minecraft = Minecraft.getInstance();
            LocalPlayer local = new LocalPlayer(minecraft.level, profile);
            minecraft.level.addFreshEntity(local);
            minecraft.player = local;
            minecraft.gameMode = new MultiPlayerGameMode(minecraft);
        }
        return player;
    }
}
