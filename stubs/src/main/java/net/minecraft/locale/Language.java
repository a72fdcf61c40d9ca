// Stand-in for Minecraft's Language: en_us translations read from every assets/<ns>/lang/en_us.json on the class path.
package net.minecraft.locale;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonParser;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.Resource;
import io.github.classgraph.ScanResult;

public class Language {
    private static Language instance;
    private final Map<String, String> entries = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
            // Reads en_us.json of every namespace on the class path, where Minecraft's default
            // language loads only the minecraft namespace file.
            try (ScanResult scan = new ClassGraph().acceptPaths("assets").scan()) {
                for (Resource resource : scan.getResourcesWithLeafName("en_us.json")) {
                    if (!resource.getPath().matches("assets/[^/]+/lang/en_us\\.json")) continue;
                    try (Reader reader = new InputStreamReader(resource.open(), StandardCharsets.UTF_8)) {
                        JsonParser.parseReader(reader).getAsJsonObject().entrySet().forEach(e -> instance.entries.put(e.getKey(), e.getValue().getAsString()));
                    } catch (java.io.IOException e) {
                        throw new java.io.UncheckedIOException(e);
                    }
                }
            }
        }
        return instance;
    }

    public String getOrDefault(String key) { return entries.getOrDefault(key, key); }
    public boolean has(String key) { return entries.containsKey(key); }
}
