/*
 * Chooses the Bedrock-detection strategy once by checking whether the Floodgate API class is
 * present, logs the choice, and routes every later player query to that strategy.
 */
package me.nick.datawiser.hook.bedrock;

import java.util.UUID;

import lombok.Getter;

import me.nick.datawiser.DataWiser;
import me.nick.datawiser.hook.bedrock.impl.FloodgateBedrockHook;
import me.nick.datawiser.hook.bedrock.impl.NoOpBedrockHook;
import me.nick.datawiser.util.Classes;

/** Picks the Bedrock-detection hook: Floodgate when available, otherwise a no-op. */
@Getter
public class BedrockDetectionHookManager {

    private BedrockDetectionHook activeHook;

    public void detectHook() {
        // The Floodgate hook is chosen only when the named class is available; any other case gets
        // the no-op hook.
        activeHook = Classes.isAvailable("org.geysermc.floodgate.api.FloodgateApi")
                ? new FloodgateBedrockHook() : new NoOpBedrockHook();
        DataWiser.getInstance().getLogger().info("Bedrock detection: " + activeHook.getName());
    }

    /**
     * detectHook must run first, because activeHook is null until then.
     */
    public boolean isBedrockPlayer(final UUID uuid) {
        return activeHook.isBedrockPlayer(uuid);
    }
}
