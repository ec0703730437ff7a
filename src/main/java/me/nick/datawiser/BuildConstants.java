/*
 * Holds the plugin version string, read by the plugin annotation and by the platform info sent to
 * the core.
 */
package me.nick.datawiser;

final class BuildConstants {

    static final String VERSION = "1.0.0";

    private BuildConstants() {
    }
}
