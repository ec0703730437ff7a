/*
 * Stand-in for Bukkit's InvalidConfigurationException: a configuration file that cannot be parsed.
 */
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
