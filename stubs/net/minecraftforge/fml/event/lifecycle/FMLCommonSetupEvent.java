/* Stand-in for Minecraft Forge 1.18.2: FMLCommonSetupEvent, with only the members the mod uses. */
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

public class FMLCommonSetupEvent extends net.minecraftforge.eventbus.api.Event {
    /** Mods load one after another here, so queued work runs at once on the loading thread. */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
