// Stand-in for Minecraft's Language (not the game's code): en_us translations read from assets/<ns>/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import net.neoforged.fml.ModLoader;

public class Language {
    private static volatile Language instance;
    private final Map<String, String> entries;

    protected Language(Map<String, String> entries) {
        this.entries = entries;
    }

    public static Language getInstance() {
        Language language = instance;
        if (language == null) {
            synchronized (Language.class) {
                if (instance == null) instance = loadDefault();
                language = instance;
            }
        }
        return language;
    }

    private static Language loadDefault() {
        Map<String, String> entries = new HashMap<>();
        for (String path : ModLoader.findResources("assets/", "/lang/en_us.json")) {
            try (InputStream in = ModLoader.class.getClassLoader().getResourceAsStream(path)) {
                if (in == null) continue;
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                    // Values are stored as written, unlike the game, which rewrites %d and %f
                    // style format codes to %s when loading.
                    entries.put(entry.getKey(), entry.getValue().getAsString());
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return new Language(entries);
    }

    /** The translation of the key, or the key itself when no lang file has it. */
    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public String getOrDefault(String key, String fallback) {
        return entries.getOrDefault(key, fallback);
    }

    public boolean has(String key) {
        return entries.containsKey(key);
    }

}
