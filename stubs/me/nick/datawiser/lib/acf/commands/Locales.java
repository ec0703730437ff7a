/*
 * Stand-in for ACF's locales: keeps the default locale and the message bundles added, and answers a
 * message key from the first bundle that holds it, else with this replacement's English text.
 */
package me.nick.datawiser.lib.acf.commands;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Locales {

    private static final Map<String, String> ENGLISH = new HashMap<>();

    static {
        ENGLISH.put("acf-core.permission_denied", "I'm sorry, but you do not have permission to perform this command.");
        ENGLISH.put("acf-core.invalid_syntax", "Usage: {command} {syntax}");
        ENGLISH.put("acf-core.unknown_command", "Unknown command, type /{command} help");
    }

    private final List<String> bundles = new ArrayList<>();
    private Locale defaultLocale = Locale.ENGLISH;

    public void addMessageBundle(String bundleName, Locale... locales) {
        bundles.add(bundleName);
    }

    public void setDefaultLocale(Locale locale) {
        this.defaultLocale = locale;
    }

    String getMessage(String key) {
        for (String bundle : bundles) {
            try {
                ResourceBundle messages = ResourceBundle.getBundle(bundle, defaultLocale, getClass().getClassLoader());
                if (messages.containsKey(key)) {
                    return messages.getString(key);
                }
            } catch (MissingResourceException absent) {
                // A bundle that is not shipped adds no messages.
            }
        }
        return ENGLISH.get(key);
    }
}
