// Stand-in for Minecraft's server Main (not the game's code): starts the integrated game with the mods, lists what they registered, then runs console commands read from standard input.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class Main {
    private Main() {
    }

    /**
     * The arguments are ignored; Minecraft's server Main parses its options from them.
     */
    public static void main(String[] args) throws IOException {
        MinecraftServer server = MinecraftServer.startIntegrated();
        ModList.get().forEachModContainer((id, container) -> System.out.println("Loaded mod: " + id));
        for (ResourceLocation registryId : BuiltInRegistries.REGISTRY.keySet()) {
            Registry<?> registry = BuiltInRegistries.REGISTRY.get(registryId);
            List<String> ids = registry.keySet().stream()
                    .filter(id -> ModList.get().isLoaded(id.getNamespace())).map(ResourceLocation::toString).toList();
            if (!ids.isEmpty()) System.out.println(registryId + " (" + ids.size() + "): " + String.join(", ", ids));
        }
        List<String> payloads = PayloadRegistrar.registered().keySet().stream().map(ResourceLocation::toString).toList();
        if (!payloads.isEmpty()) System.out.println("payloads (" + payloads.size() + "): " + String.join(", ", payloads));
        System.out.println("Ready. Type console commands, one a line (end of input stops).");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String command = line.strip();
            if (command.isEmpty()) continue;
            // Here stop only ends this loop and never reaches the dispatcher; in Minecraft stop is
            // a registered command that halts the server.
            if (command.equals("stop")) break;
            CommandSourceStack source = server.createCommandSourceStack();
            server.getCommands().performPrefixedCommand(source, command);
            for (Component reply : source.successes) System.out.println(reply.getString());
            for (Component reply : source.failures) System.out.println(reply.getString());
        }
        System.out.println("Stopping.");
    }
}
