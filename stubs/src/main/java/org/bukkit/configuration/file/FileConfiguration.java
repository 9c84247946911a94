/*
 * Stand-in for the CraftBukkit 1.8.8 server (stubs/, not shipped): a plug-in's YAML settings,
 * read by dotted paths. A missing key reads as false, null or 0.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

    private final Object root;

    /** Reads the file; an absent or empty file holds no keys. */
    public FileConfiguration(File file) throws IOException {
        Object loaded = null;
        if (file.exists()) {
            try (InputStream in = Files.newInputStream(file.toPath())) {
                loaded = new Yaml().load(in);
            }
        }
        root = loaded;
    }

    private Object get(String path) {
        Object value = root;
        for (String key : path.split("\\.")) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        }
        return value;
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(get(path));
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public int getInt(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public double getDouble(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }
}
