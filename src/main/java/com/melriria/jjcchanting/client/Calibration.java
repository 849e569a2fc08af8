/*
 * Keeps, for each phrase, up to six spoken forms in a JSON map in the config folder. The map is
 * loaded lazily on first use, and the whole map is written back after every change. The
 * package-level methods are synchronized on the class and reach the map only through data(), so
 * loading and every change happen under that one lock. snapshot() and of() hand out copies, so
 * callers never hold the live lists.
 */
package com.melriria.jjcchanting.client;

import com.melriria.jjcchanting.JjcChanting;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * What you actually say for each technique, heard by your own mic and
 * remembered in a file in the config folder.
 */
final class Calibration {
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("jjcchanting-calibration.json");
    private static final Gson GSON = new Gson();
    private static Map<String, List<String>> variants; // phrase -> what was heard

    private Calibration() {
    }

    private static Map<String, List<String>> data() {
        // The map is created before reading, so a missing or unreadable file leaves an empty map
        // and is not read again.
        if (variants == null) {
            variants = new HashMap<>();
            try {
                if (Files.isRegularFile(FILE)) {
                    Map<String, List<String>> read = GSON.fromJson(Files.readString(FILE),
                            new TypeToken<Map<String, List<String>>>() {}.getType());
                    if (read != null)
                        read.forEach((phrase, list) -> variants.put(phrase, new ArrayList<>(list)));
                }
            } catch (Exception exception) {
                JjcChanting.LOG.warn("Could not read calibration: {}", exception.getMessage());
            }
        }
        return variants;
    }

    static synchronized Map<String, List<String>> snapshot() {
        HashMap<String, List<String>> copy = new HashMap<>();
        data().forEach((phrase, list) -> copy.put(phrase, List.copyOf(list)));
        return copy;
    }

    static synchronized List<String> of(String phrase) {
        return List.copyOf(data().getOrDefault(phrase, List.of()));
    }

    static synchronized void add(String phrase, List<String> spoken) {
        List<String> list = data().computeIfAbsent(phrase, key -> new ArrayList<>());
        // Skips empty forms, the phrase itself and repeats; past six forms the oldest goes, so
        // adding a seventh drops the first.
        for (String form : spoken)
            if (!form.isEmpty() && !form.equals(phrase) && !list.contains(form)) {
                list.add(form);
                while (list.size() > 6) list.remove(0);
            }
        save();
    }

    static synchronized void clear(String phrase) {
        data().remove(phrase);
        save();
    }

    private static void save() {
        try {
            Files.writeString(FILE, GSON.toJson(data()));
        } catch (Exception exception) {
            JjcChanting.LOG.warn("Could not save calibration: {}", exception.getMessage());
        }
    }
}
