// Stand-in for NeoForge's IPayloadContext, not the real loader: who a payload came from / went to.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The sending player on the server; the local player on the client. */
    Player player();

    /** Runs the work on the game thread; this single-threaded stand-in runs it at once. */
    default CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
