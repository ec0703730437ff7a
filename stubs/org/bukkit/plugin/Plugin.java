/*
 * Stand-in for Bukkit's Plugin interface: only the members this project calls.
 */
package org.bukkit.plugin;

import java.util.logging.Logger;

public interface Plugin {

    String getName();

    boolean isEnabled();

    Logger getLogger();
}
