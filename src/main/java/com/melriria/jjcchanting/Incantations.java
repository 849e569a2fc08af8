/*
 * Loads incantation definitions from the "incantations" data directory on each resource reload and
 * serves them through static lookups. apply parses each JSON file into an Entry holding aliases,
 * sounds, chant lines, a sound-to-form map and a list of Call steps, then swaps in the new maps
 * only after every file is read. get finds an entry by technique name and skill by nonzero skill
 * id; both return null before the first reload finishes or when nothing matches.
 */
package com.melriria.jjcchanting;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;

/** The catalog: every incantations entry, keyed by its normalized technique name. */
public final class Incantations extends SimpleJsonResourceReloadListener {

    /**
     * Replaced as a whole by apply and never mutated; empty until the first reload, so lookups
     * return null before then.
     */
    private static Map<String, Entry> entries = Map.of();
    private static Map<Integer, Entry> skills = Map.of();

    /** One entry of an incantation's "calls" list. */
    public record Call(List<String> say, int hold, String advancement, String deny, boolean finish) {
    }

    public record Entry(String name, List<String> aliases, List<String> sounds,
                        List<List<String>> lines, Map<String, String> shown, int hold,
                        int skill, boolean sustain, List<Call> calls, String voice,
                        boolean ritual) {
    }

    /** Reload listener over the "incantations" data directory. */
    public Incantations() {
        super(new Gson(), "incantations");
    }

    /**
     * English.of runs first, then the same Phrases.norm that apply uses to build the key.
     */
    public static Entry get(String technique) {
        return entries.get(Phrases.norm(English.of(technique)));
    }

    public static Entry skill(int id) {
        return skills.get(id);
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> raw, ResourceManager resources,
                         ProfilerFiller profiler) {
        // Built fresh so readers keep the old catalog until the swap below.
        var loaded = new HashMap<String, Entry>();
        var bySkill = new HashMap<Integer, Entry>();
        raw.forEach((id, element) -> {
            try {
                var json = element.getAsJsonObject();
                var aliases = new ArrayList<String>();
                // A missing list falls back to the empty array given as default; a non-string
                // element throws and skips the file.
                GsonHelper.m_13832_(json, "aliases", new JsonArray()).forEach(a -> aliases.add(a.getAsString()));
                var sounds = new ArrayList<String>();
                GsonHelper.m_13832_(json, "sounds", new JsonArray()).forEach(a -> sounds.add(a.getAsString()));
                // Each chant line is a list of forms; an object form also lists its sounds,
                // and each of those sounds maps back to the form's "say".
                var lines = new ArrayList<List<String>>();
                var shown = new HashMap<String, String>();
                GsonHelper.m_13832_(json, "chant", new JsonArray()).forEach(beat -> {
                    var spoken = new ArrayList<String>();
                    // A bare element counts as a one-form line: for chant ["a", ["b", {"say": "c",
                    // "sounds": ["k"]}]] this yields lines [["a"], ["b", "c", "k"]] and shown
                    // {"k": "c"}.
                    var beats = beat.isJsonArray() ? beat.getAsJsonArray() : List.of(beat);
                    for (var word : beats) {
                        if (word.isJsonObject()) {
                            var token = GsonHelper.m_13906_(word.getAsJsonObject(), "say");
                            spoken.add(token);
                            for (var s : GsonHelper.m_13832_(word.getAsJsonObject(), "sounds", new JsonArray())) {
                                spoken.add(s.getAsString());
                                // A sound listed under several forms keeps the last form's say.
                                shown.put(s.getAsString(), token);
                            }
                        } else {
                            spoken.add(word.getAsString());
                        }
                    }
                    // Empty arrays add no line, so every stored line has at least one form.
                    if (!spoken.isEmpty()) lines.add(spoken);
                });
                var calls = new ArrayList<Call>();
                GsonHelper.m_13832_(json, "calls", new JsonArray()).forEach(c -> {
                    var call = c.getAsJsonObject();
                    var phrase = new ArrayList<String>();
                    GsonHelper.m_13933_(call, "say").forEach(w -> phrase.add(w.getAsString()));
                    // A missing, zero or negative hold becomes 1; the strings default to empty and
                    // finish to false.
                    calls.add(new Call(phrase, Math.max(1, GsonHelper.m_13824_(call, "hold", 1)),
                            GsonHelper.m_13851_(call, "advancement", ""),
                            GsonHelper.m_13851_(call, "deny", ""),
                            GsonHelper.m_13855_(call, "finish", false)));
                });
                var name = GsonHelper.m_13906_(json, "technique");
                // The entry hold defaults to 0 and negatives clamp to 0; skill 0 means the entry
                // gets no skill-id mapping.
                var entry = new Entry(name, aliases, sounds, lines, shown,
                        Math.max(0, GsonHelper.m_13824_(json, "hold", 0)),
                        GsonHelper.m_13824_(json, "skill", 0),
                        GsonHelper.m_13855_(json, "sustain", false), calls,
                        GsonHelper.m_13851_(json, "voice", ""),
                        GsonHelper.m_13855_(json, "ritual", false));
                // Files whose names normalize alike overwrite each other, and the last one applied
                // wins; the same holds for a shared skill id.
                loaded.put(Phrases.norm(name), entry);
                if (entry.skill() != 0) bySkill.put(entry.skill(), entry);
            } catch (RuntimeException ex) {
                // Any parse failure drops only this file, logged with its resource id, and the
                // remaining files still load.
                JjcChanting.LOG.warn("Skipped incantation {}: {}", id, ex.getMessage());
            }
        });
        entries = loaded;
        skills = bySkill;
        // Let the chanter pick up the new catalog.
        Chanter.reload();
    }
}
