/*
 * Checks through the manager's active-hook list that a hook whose isFake throws yields false and
 * does not stop a later hook from answering true.
 */
package me.nick.datawiser.hook.fakeplayer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class FakePlayerHookManagerTest {

    @Test
    void aThrowingCheckCountsAsNotFakeAndTheOthersStillRun() {
        FakePlayerHookManager manager = new FakePlayerHookManager();
        // A null answer makes this hook throw.
        manager.getActiveHooks().add(hook("Broken", null));
        assertFalse(manager.isFake(null));

        // The broken hook is still in the list, so true here means the throw did not end the
        // check.
        manager.getActiveHooks().add(hook("Registry", true));
        assertTrue(manager.isFake(null));
    }

    private static FakePlayerHook hook(String name, Boolean answer) {
        return new FakePlayerHook() {
            @Override
            public boolean isFake(Player player) {
                if (answer == null) {
                    throw new IllegalStateException("API gone");
                }
                return answer;
            }

            @Override
            public String getName() {
                return name;
            }
        };
    }
}
