/*
 * Stand-in for Bukkit's YamlConfiguration: loads a YAML file, the parsing handed to SnakeYAML, and
 * reads booleans by dotted path.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration {

    private Map<?, ?> root = Collections.emptyMap();

    public void load(File file) throws IOException, InvalidConfigurationException {
        try (InputStream in = Files.newInputStream(file.toPath())) {
            Object loaded = new Yaml().load(in);
            if (loaded != null && !(loaded instanceof Map)) {
                throw new InvalidConfigurationException("Top level is not a map: " + file, null);
            }
            root = loaded == null ? Collections.emptyMap() : (Map<?, ?>) loaded;
        } catch (YAMLException malformed) {
            throw new InvalidConfigurationException(malformed.getMessage(), malformed);
        }
    }

    public boolean getBoolean(String path, boolean def) {
        Object value = root;
        for (String part : path.split("\\.")) {
            // Keys that YAML reads as numbers or booleans are not found here, unlike Bukkit, which
            // stores every key as its string form.
            value = value instanceof Map ? ((Map<?, ?>) value).get(part) : null;
        }
        return value instanceof Boolean ? (Boolean) value : def;
    }
}
