/*
 * What the core tells the panel on register: the platform, the plugin and server versions, and
 * whether this platform sends tick metrics.
 */
package me.nick.datawiser.core;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public final class PlatformInfo {

    private final String platform;
    private final String pluginVersion;
    private final String serverVersion;
    private final boolean tickMetrics;
}
