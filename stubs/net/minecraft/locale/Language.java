// Stand-in for Minecraft 1.20.1's Language: one key to text map, en_us unless a run injects another.
package net.minecraft.locale;

import java.util.Map;

public class Language {
    private static Language instance = new Language(Map.of());
    private final Map<String, String> texts;

    public Language(Map<String, String> texts) {
        this.texts = Map.copyOf(texts);
    }

    public static Language m_128107_() {
        return instance;
    }

    public static void inject(Language language) {
        instance = language;
    }

    public String m_6834_(String key) {
        return texts.getOrDefault(key, key);
    }
}
