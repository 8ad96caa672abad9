// Stand-in for NeoForge's IPayloadContext (not NeoForge's code): the receiving side of a payload; work runs at once on the one game thread.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The player the payload came from (server side) or the client's own player (client side). */
    Player player();

    default CompletableFuture<Void> enqueueWork(Runnable task) {
        task.run();
        return CompletableFuture.completedFuture(null);
    }
}
