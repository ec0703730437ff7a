/*
 * Texts for a setup result: console gives the plain line logged at start, setup the '&'-coded
 * reply to /dw setup, and reload the status line after /dw reload. console and reload give null for
 * a null result, which reload has when no key is stored.
 */
package me.nick.datawiser.core;

public final class SetupMessages {

    private static final String PREFIX = "&b&lDataWiser: ";

    private SetupMessages() {
    }

    public static String console(DataWiserSetupResult result) {
        if (result == null) {
            return null;
        }
        switch (result) {
            case ACCEPTED:
                return "Connected to the panel; this server is set up.";
            case INVALID_KEY:
                return "The panel refused the stored secret key. Run /dw setup <secret-key> with the key from the Integrations tab.";
            case UNREACHABLE:
                return "Could not reach the panel; check panel-url in config.yml.";
            default:
                return "The panel could not register this server; try /dw reload later.";
        }
    }

    public static String setup(DataWiserSetupResult result) {
        switch (result) {
            case ACCEPTED:
                return PREFIX + "&aSetup complete! This server now reports to the panel.";
            case INVALID_KEY:
                return PREFIX + "&cThe panel refused that secret key. Copy the setup command from the Integrations tab.";
            case UNREACHABLE:
                return PREFIX + "&cCould not reach the panel; check panel-url in config.yml.";
            default:
                return PREFIX + "&cThe panel could not register this server; try again later.";
        }
    }

    public static String reload(DataWiserSetupResult result) {
        return result == null ? null : PREFIX + (result == DataWiserSetupResult.ACCEPTED ? "&a" : "&c") + console(result);
    }
}
