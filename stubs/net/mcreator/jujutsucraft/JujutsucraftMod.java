// Stand-in for JJC's main class: the small technique table the stand-in procedures use, the
// English names of its translation keys, its commands and advancements, and a record of what JJC did
// (techniques started and let go) for a run to print.
package net.mcreator.jujutsucraft;

import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class JujutsucraftMod {
    /** Per technique id, slot to English name; slots 3 and 4 of every technique are basic attacks. */
    public static final Map<Integer, Map<Integer, String>> TECHNIQUES = Map.ofEntries(
            Map.entry(1, Map.of(5, "Dismantle", 6, "Cleave", 7, "Divine Flame", 20, "Malevolent Shrine")),
            Map.entry(2, Map.of(5, "Cursed Technique Lapse: Blue", 6, "Cursed Technique Reversal: Red",
                    7, "Hollow Technique: Purple", 20, "Unlimited Void")),
            Map.entry(3, Map.of(5, "Don't Move", 6, "Blast Away", 7, "Explode")),
            Map.entry(5, Map.of(5, "Rika", 6, "Pure Love")),
            Map.entry(6, Map.of(5, "Divine Dogs", 6, "Nue", 7, "Toad", 20, "Chimera Shadow Garden")),
            Map.entry(7, Map.of(5, "Ember Insects", 6, "Maximum: Meteor", 20, "Coffin of the Iron Mountain")),
            Map.entry(8, Map.of(5, "Death Swarm", 20, "Horizon of the Captivating Skandha")),
            Map.entry(9, Map.of(5, "Ratio Technique", 6, "Overtime", 7, "Top Speed Punch")),
            Map.entry(18, Map.of(5, "Maximum: Uzumaki", 6, "Cursed Spirit Manipulation")),
            Map.entry(21, Map.of(5, "Piercing Blood", 6, "Supernova", 7, "Flowing Red Scale")),
            Map.entry(27, Map.of(19, "Judgeman", 20, "Deadly Sentencing")),
            Map.entry(28, Map.of(5, "Extinguishing Light", 15, "Jacob's Ladder")));
    /** The basic attacks: translation key under jujutsu.technique. to English. */
    public static final Map<Integer, String> BASIC = Map.of(3, "attack1", 4, "kick");
    public static final List<String> EVENTS = new ArrayList<>();

    /** The translation key of a technique slot, e.g. jujutsu.technique.hollow_technique_purple. */
    public static String key(int technique, int slot) {
        String basic = BASIC.get(slot);
        if (basic != null) return "jujutsu.technique." + basic;
        String name = TECHNIQUES.getOrDefault(technique, Map.of()).get(slot);
        return name == null ? null : "jujutsu.technique." + name.toLowerCase().replaceAll("[^a-z0-9]+", "_").replaceAll("_$", "");
    }

    public static String technique(int skill) {
        String name = TECHNIQUES.getOrDefault(skill / 100, Map.of()).get(skill % 100);
        return (name != null ? name : BASIC.containsKey(skill % 100) ? "a basic attack" : "a technique") + " (skill " + skill + ")";
    }

    public static String who(Entity entity) {
        return entity instanceof ServerPlayer p ? p.getScoreboardName() : entity.getType().getDescription().getString();
    }

    /** JJC's en_us.json, written under the folder that stands for its mod file. */
    public static void writeLanguage(Path root) {
        Map<String, String> lang = new LinkedHashMap<>();
        lang.put("jujutsu.technique.attack1", "Punch");
        lang.put("jujutsu.technique.kick", "Kick");
        for (int technique : TECHNIQUES.keySet())
            TECHNIQUES.get(technique).forEach((slot, name) -> lang.put(key(technique, slot), name));
        lang.put("jujutsu.message.long_press", "Hold the key longer");
        try {
            Path file = Files.createDirectories(root.resolve("assets/jujutsucraft/lang")).resolve("en_us.json");
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(lang));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** JJC's commands and advancements on a starting server. */
    public static void serverStarting(MinecraftServer server) {
        server.m_129889_().add(new Advancement(new ResourceLocation("jujutsucraft", "domain_mastery")));
        server.m_129892_().register("judgeman_answer", (source, plea) ->
                source.entity().getPersistentData().putString("judgeman_plea", plea));
    }
}
