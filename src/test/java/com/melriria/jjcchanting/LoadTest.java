/*
 * Checks that configs, the network channel and incantation and awakening data load from the mod
 * and from an extra data pack, and that a reload rebuilds each player's phrase list. write puts
 * JSON files under data/extra in a temporary pack directory, load adds that pack to the host,
 * reloads and ticks once, and unpack removes the pack, reloads and deletes it after each test. The
 * last Vocab packet a player received is read as that player's current list.
 */
package com.melriria.jjcchanting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.locale.Language;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LoadTest {
    /**
     * Root of the temporary pack, created on the first write; unpack sets it back to null, so a
     * test that never writes has no pack to remove.
     */
    private Path pack;

    @BeforeEach
    void reset() {
        World.reset();
    }

    @AfterEach
    void unpack() {
        if (pack == null) return;
        // The pack is removed and the host reloaded before the directory is deleted, so the reload
        // already runs without the pack's files.
        World.HOST.packs.remove(pack);
        World.HOST.reload();
        World.delete(pack);
        pack = null;
    }

    private void write(String file, String json) throws IOException {
        if (pack == null) pack = Files.createTempDirectory("jjcchanting-pack");
        Path path = pack.resolve("data/extra/" + file);
        Files.createDirectories(path.getParent());
        Files.writeString(path, json);
    }

    private void load() {
        World.HOST.packs.add(pack);
        World.HOST.reload();
        // The tick after the reload lets the rebuilt phrase lists reach players as Vocab packets.
        World.tick(1);
    }

    private static List<String> vocab(ServerPlayer p) {
        List<Net.Vocab> got = World.received(p, Net.Vocab.class);
        // Earlier Vocab packets hold lists from before a reload, so only the last one counts.
        return got.get(got.size() - 1).phrases();
    }

    @Test
    void configsChannelAndDataOfModAndPacksLoadAndReloadRebuildsEveryBook() throws IOException {
        assertTrue(World.HOST.context.configs.containsAll(List.of(Config.SERVER, Config.CLIENT)));
        assertNotNull(Net.CHANNEL);
        ServerPlayer sukuna = World.join(1);
        ServerPlayer gojo = World.join(2);
        // Built-in data already gives Sukuna fuga and the quote i'm not done yet, both in lower
        // case.
        assertTrue(vocab(sukuna).containsAll(List.of("fuga", "i'm not done yet")), vocab(sukuna)::toString);
        write("incantations/cleave.json", "{\"technique\": \"Cleave\", \"sounds\": [\"kaboom\"]}");
        write("incantations/nameless.json", "{\"sounds\": [\"nameless\"]}");
        write("awakenings/never.json", "{\"quote\": \"Never give up\"}");
        load();
        // The pack's Cleave sound joins Sukuna's list and the quote reaches both players in lower
        // case, while built-in phrases such as fuga and ao stay.
        assertTrue(vocab(sukuna).containsAll(List.of("kaboom", "never give up", "fuga")), vocab(sukuna)::toString);
        assertTrue(vocab(gojo).containsAll(List.of("never give up", "ao")), vocab(gojo)::toString);
        // unpack runs here as well as after the test; there it finds pack null and returns. One
        // tick then brings lists without the pack's phrases.
        unpack();
        World.tick(1);
        assertFalse(vocab(sukuna).contains("kaboom"));
        assertFalse(vocab(gojo).contains("never give up"));
    }

    @Test
    void localTechniqueNamesMapBackToEnglishSoEnglishDataMatches() throws IOException {
        Language english = Language.m_128107_();
        Path lang = FMLPaths.GAMEDIR.get().resolve("mods/jujutsucraft/assets/jujutsucraft/lang/en_us.json");
        @SuppressWarnings("unchecked")
        Map<String, String> texts = new HashMap<>(new Gson().fromJson(Files.readString(lang), Map.class));
        // Only the Lapse Blue name is replaced with a French text under the locale xx_xx, while
        // every other text stays English; saying ao must still cast 205.
        texts.put("jujutsu.technique.cursed_technique_lapse_blue", "Technique maudite : Bleu");
        Language.inject(new Language(texts));
        Minecraft.m_91087_().m_91102_().setSelected("xx_xx");
        try {
            ServerPlayer p = World.join(2);
            World.say(p, "ao");
            assertEquals(205, World.skill(p));
        } finally {
            Language.inject(english);
            Minecraft.m_91087_().m_91102_().setSelected("en_us");
        }
    }

    @Test
    void malformedIncantationsAndAwakeningsAreSkippedWholeWhileTheRestLoad() throws IOException {
        ServerPlayer p = World.join(1);
        // Every file whose sound or quote ends in bad has one field of the wrong shape, and none
        // of its phrases may appear, while the files named good still load.
        write("incantations/array.json", "[\"Cleave\"]");
        write("incantations/hold.json", "{\"technique\": \"Cleave\", \"sounds\": [\"hold bad\"], \"hold\": \"long\"}");
        write("incantations/name.json", "{\"technique\": 6, \"sounds\": [\"name bad\"]}");
        write("incantations/say.json", "{\"technique\": \"Cleave\", \"sounds\": [\"say bad\"], \"chant\": [[{\"sounds\": [\"x\"]}]]}");
        write("incantations/calls.json", "{\"technique\": \"Cleave\", \"sounds\": [\"call bad\"], \"calls\": [{\"say\": \"cut\"}]}");
        write("incantations/alias.json", "{\"technique\": \"Cleave\", \"aliases\": [{}], \"sounds\": [\"alias bad\"]}");
        write("incantations/good.json", "{\"technique\": \"Dismantle\", \"sounds\": [\"kaboom\"]}");
        write("awakenings/quote.json", "{\"aliases\": [\"quote bad\"]}");
        write("awakenings/health.json", "{\"quote\": \"health bad\", \"health\": \"low\"}");
        write("awakenings/night.json", "{\"quote\": \"night bad\", \"night\": 1}");
        write("awakenings/effects.json", "{\"quote\": \"effect bad\", \"effects\": [\"minecraft:speed\"]}");
        // An unknown effect id inside a well-formed effects list does not stop this awakening from
        // loading.
        write("awakenings/good.json", "{\"quote\": \"Never give up\", \"effects\": [{\"effect\": \"minecraft:nothing\"}]}");
        load();
        List<String> vocab = vocab(p);
        assertTrue(vocab.containsAll(List.of("kaboom", "never give up", "fuga", "i'm not done yet")), vocab::toString);
        assertTrue(vocab.stream().noneMatch(w -> w.endsWith(" bad")), vocab::toString);
    }
}
