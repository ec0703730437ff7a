/*
 * Outcome of registering with the panel, by setup or with the stored key.
 */
package me.nick.datawiser.core;

public enum DataWiserSetupResult {
    /** The panel accepted the key. */
    ACCEPTED,
    /** The panel refused the key. */
    INVALID_KEY,
    /** The panel could not be reached. */
    UNREACHABLE,
    /** The panel answered with an error. */
    FAILED
}
