/*
 * Tests for the client side of chanting, run against a simulated world that joins players,
 * advances ticks and fires Simple Voice Chat sound events. Each test drives the client as a player
 * would: it holds the talk key, feeds audio frames, calls the recognizer callbacks, clicks screen
 * widgets by label and renders bubbles. It then checks packets received per player, overlays,
 * chat, config files and drawn text. Private recognizer and calibration state is read or cleared
 * through reflection. A reset before every test keeps screens, test mode, calibration, curses and
 * the held key from leaking between tests.
 */
package com.melriria.jjcchanting.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melriria.jjcchanting.Config;
import com.melriria.jjcchanting.Curses;
import com.melriria.jjcchanting.Net;
import com.melriria.jjcchanting.World;
import com.melriria.jjcchanting.voice.Codec;
import com.mojang.blaze3d.vertex.PoseStack;

import de.maxhenkel.voicechat.api.events.ClientSoundEvent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.mcreator.jujutsucraft.entity.TodoAoiEntity;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ClientTest {
    /**
     * One client instance is shared by every test; the tests read and overwrite its screen,
     * player, level, gui and font fields directly.
     */
    private static final Minecraft MC = Minecraft.m_91087_();

    @BeforeEach
    void reset() {
        World.reset();
        MC.m_91152_(null);
        ClientChant.test(false);
        ClientChant.cancelCalibration();
        ClientChant.curse(Curses.NONE);
        // Releases the talk key so a hold left by an earlier test cannot keep chanting.
        ClientChant.TALK.m_7249_(false);
    }

    @Test
    void chantKeyHoldsOrTogglesAndSendsHeardPhrasesAsSaidWithLevelAndWhisper() {
        World.loadVoiceChat();
        ServerPlayer p = World.join(3);
        ServerPlayer near = World.join(3);
        near.setPos(5, 0, 0);
        Config.SHOW_HEARD.set(true);
        talk(true);
        speak(voice(20000), false);
        ClientChant.heard(List.of("blast away"), "blast away");
        speak(voice(20000), true);
        ClientChant.heard(List.of("explode"), "explode");
        // A null phrase list means nothing matched, so no bubble goes out; with SHOW_HEARD on, the
        // raw text still reaches the overlay.
        ClientChant.heard(null, "explode maybe");
        // The player five blocks away gets exactly one Bubble, with style 1, while p's own bubbles
        // list both phrases in upper case.
        assertEquals(List.of(1), World.received(near, Net.Bubble.class).stream().map(Net.Bubble::style).toList());
        assertEquals(List.of("BLAST AWAY", "EXPLODE"), World.bubbles(p));
        assertEquals("explode maybe", lastOverlay());

        talk(false);
        speak(voice(20000), false);
        // In push mode, releasing the key drops the level to zero even while audio keeps arriving.
        assertEquals(0, ClientChant.level());
        Config.TALK_MODE.set(Config.TalkMode.TOGGLE);
        talk(true);
        talk(false);
        speak(voice(20000), false);
        // In toggle mode, one press and release switches chanting on, so the level stays up after
        // the key is let go.
        assertTrue(ClientChant.level() > 0.5);
        ClientChant.heard(List.of("blast away"), "blast away");
        // A near-silent frame of amplitude 30 between the two phrases.
        speak(voice(30), false);
        ClientChant.heard(List.of("explode"), "explode");
        assertEquals(2, World.received(near, Net.Bubble.class).size());
        talk(true);
        talk(false);
        // A second press and release toggles chanting off again.
        assertEquals(0, ClientChant.level());
    }

    @Test
    void speechGetsTheVocabularyAndItsFailureIsLoggedShownOnceAndNamedInTheTest() throws Exception {
        ServerPlayer p = World.join(2);
        // The recognizer holds the same phrase list the server sent in Vocab.
        assertEquals(World.received(p, Net.Vocab.class).get(0).phrases(), field(ClientChant.speech(), "vocab"));
        // Polls for up to 15 seconds for the recognizer to report failure in this environment.
        await(() -> ClientChant.speech().failed());
        Thread.sleep(300);
        World.tick(1);
        // A recognizer of its own, as the shared one may have failed and warned before this test.

        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Captures stderr so the failure log line can be counted.
        System.setErr(new PrintStream(log, true));
        Speech speech = new Speech();
        try {
            speech.start();
            await(speech::failed);
            // Starting again after a failure must not log the stop message a second time.
            speech.start();
            Thread.sleep(300);
        } finally {
            System.setErr(err);
        }
        p.chat.clear();
        World.tick(1);
        // Splitting with limit -1 keeps trailing empty parts, so parts minus one is the count; for
        // example, "x A y A" split on "A" gives three parts, that is, two occurrences.
        assertEquals(1, log.toString().split("Speech recognition stopped", -1).length - 1);
        // After clearing chat and ticking once, the failure is reported to the player exactly
        // once.
        assertEquals(List.of("Speech recognition failed, see the log"), p.chat.stream().map(c -> c.getString()).toList());

        // A microphone that failed before Simple Voice Chat became the source must not hide the speech failure.
        chantScreen();
        click("Test");
        // With no voice chat loaded, the Test button reports the microphone.
        assertTrue(shown().contains("Microphone unavailable, pick another"));
        World.reset();
        // Loads Simple Voice Chat so it becomes the audio source for the next check.
        World.loadVoiceChat();
        World.join(2);
        chantScreen();
        click("Test");
        assertTrue(shown().contains("Speech failed, check the log"), shown().toString());
    }

    @Test
    void voiceGoesUpMuLawCodedAndVoiceOffStopsHearing() {
        ServerPlayer p = World.join(2);
        ServerPlayer q = World.join(2);
        q.setPos(5, 0, 0);
        ServerPlayer r = World.join(2);
        r.setPos(0, 0, 5);
        relayWithoutMic();
        talk(true);
        short[] pcm = voice(12000);
        speak(pcm, false);
        // q, five blocks away, gets a VoiceDown frame tagged with p's UUID.
        Net.VoiceDown down = World.received(q, Net.VoiceDown.class).get(0);
        assertEquals(p.m_20148_(), down.speaker());
        assertArrayEquals(Codec.encode(pcm), down.audio());
        short[] back = Codec.decode(down.audio());
        // The tolerance grows with the sample size, as mu-law keeps less precision for loud
        // samples: a sample of 12000 may be off by 758, and a sample of 0 by 8.
        for (int i = 0; i < pcm.length; i++) assertEquals(pcm[i], back[i], Math.abs(pcm[i]) / 16 + 8);

        chantScreen();
        // Turns p's voice off through the screen button.
        click("Voice: On");
        // The one client here now plays q, whose voice is on.
        Config.VOICE.set(true);
        MC.f_91074_ = q;
        speak(pcm, false);
        assertEquals(2, World.received(r, Net.VoiceDown.class).size());
        // p, whose voice was turned off, receives none of q's frames, while r still gets q's frame
        // as its second.
        assertTrue(World.received(p, Net.VoiceDown.class).isEmpty());
    }

    @Test
    void chantingScreenButtonsChangeTheSettingsAndDoneSavesThem() throws Exception {
        World.join(2);
        Screen screen = chantScreen();
        click("Calibrate");
        // Calibrate opens a CalibrateScreen, and Back returns to the same screen instance.
        assertInstanceOf(CalibrateScreen.class, MC.f_91080_);
        click("Back");
        assertSame(screen, MC.f_91080_);
        Path file = FMLPaths.CONFIGDIR.get().resolve("jjcchanting-client.toml");
        // Deleting the file first means its contents afterwards can only come from Done.
        Files.deleteIfExists(file);

        click("Test");
        assertTrue(ClientChant.testing());
        assertTrue(shown().containsAll(List.of("Stop", "Microphone unavailable, pick another")));
        ((AbstractSliderButton) widget("Voice volume")).m_93611_(0.75);
        click("Mode: Push");
        click("Speech: On");
        click("Voice: On");
        // Each click flipped its setting, and the labels now show the new state.
        assertTrue(shown().containsAll(List.of("Voice volume: 150%", "Mode: Toggle", "Press V to chant",
                "Speech: Off", "Voice: Off")));
        click("Done");
        assertNull(MC.f_91080_);
        assertFalse(ClientChant.testing());
        assertTrue(Files.readAllLines(file).containsAll(List.of("volume = 1.5", "talkMode = TOGGLE",
                "speech = false", "voice = false")));
    }

    @Test
    void calibrateScreenSearchesCyclesRecordsThreeTakesForSpeechAndClears() throws Exception {
        World.join(2);
        chantScreen();
        click("Calibrate");
        ((EditBox) MC.f_91080_.widgets().get(0)).m_94144_("purple");
        // The first phrase button starts on the first match for "purple".
        assertEquals("HOLLOW PURPLE", widget("HOLLOW").m_6035_().getString());
        // Each click moves the button to the next match: HOLLOW TECHNIQUE, then PURPLE, then back
        // to HOLLOW PURPLE.
        click("HOLLOW");
        click("HOLLOW TECHNIQUE");
        click("PURPLE");
        click("Record");
        // While recording, the phrase button's f_93623_ flag is false.
        assertFalse(widget("HOLLOW PURPLE").f_93623_);
        // Three takes are given; the one equal to the phrase itself is not stored, leaving two.
        for (String take : List.of("hollow burble", "hollow purple", "holo purple")) ClientChant.calibrated(take);
        World.tick(1);
        Path file = FMLPaths.CONFIGDIR.get().resolve("jjcchanting-calibration.json");
        assertTrue(shown().containsAll(List.of("HOLLOW PURPLE  (2)", "Record", "Saved your way of saying it")));
        assertTrue(Files.readString(file).contains("\"hollow purple\":[\"hollow burble\",\"holo purple\"]"));
        // The stored forms are added to the recognizer grammar.
        assertTrue(grammar().contains("\"hollow burble\""));

        click("Clear");
        // Clear removes the count from the label, the forms from the file and the forms from the
        // grammar.
        assertTrue(shown().contains("HOLLOW PURPLE"));
        assertFalse(Files.readString(file).contains("hollow burble"));
        assertFalse(grammar().contains("\"hollow burble\""));
        click("Back");
        assertInstanceOf(ChantScreen.class, MC.f_91080_);
    }

    @Test
    void bubblesStackUpToThreeWithEffectsInTheirFontsAndClearOnLogout() {
        ServerPlayer p = World.join(2);
        ServerPlayer q = World.join(2);
        q.setPos(3, 0, 0);
        // Three bubbles in style 0, then a fourth in style 1.
        for (String text : List.of("ONE", "TWO", "THREE")) Net.bubble(p, q, text, 0, 0);
        Net.bubble(p, q, "FOUR", 1, 0);
        World.tick(10);
        List<Font.Drawn> stack = render(p);
        // Newest first and at most three, so ONE is dropped.
        assertEquals(List.of("FOUR", "THREE", "TWO"), texts(stack));
        // Logging out clears every bubble.
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        assertTrue(render(p).isEmpty());

        // Some effects draw each letter on its own; the space is not drawn.
        List<String> glyphs = List.of("B", "L", "U", "E", "S", "K", "Y");
        assertEquals(List.of("BLUE", "SKY"), texts(effect(p, q, 0)));
        List<String> gibberish = texts(effect(p, q, 1));
        assertNotEquals(List.of("BLUE", "SKY"), gibberish);
        // The scramble keeps each word's length, four and three.
        assertEquals(List.of(4, 3), gibberish.stream().map(String::length).toList());
        assertEquals(glyphs, texts(effect(p, q, 2)));
        // Masking drops the alpha so only the RGB is compared.
        assertEquals(0xFFFFFF, effect(p, q, 3).get(0).color() & 0xFFFFFF);
        ClientLevel level = (ClientLevel) MC.f_91073_;
        // Particles are cleared first so only this effect's output counts.
        level.particles.clear();
        effect(p, q, 4);
        World.tick(1);
        render(p);
        assertFalse(level.particles.isEmpty());
        assertEquals(glyphs, texts(effect(p, q, 5)));
        assertEquals(0x0E2A52, effect(p, q, 6).get(0).color() & 0xFFFFFF);

        // The newest bubble, style 1, uses the shout font; the one below it uses the speech font.
        assertTrue(stack.get(0).toString().contains("jjcchanting:shout")
                && stack.get(1).toString().contains("jjcchanting:speech"), "no font in " + stack.get(0));
    }

    @Test
    void underMuteNoVoiceGoesUpAndAnAskShowsItsPromptAndTakesTheFreeRecognizersNextTextAsAnswer() throws Exception {
        ServerPlayer p = World.join(2);
        ServerPlayer q = World.join(2);
        q.setPos(5, 0, 0);
        relayWithoutMic();
        talk(true);
        Net.curse(p, Curses.MUTE);
        speak(voice(12000), false);
        // While muted, q receives no voice frames.
        int muted = World.received(q, Net.VoiceDown.class).size();
        Net.curse(p, Curses.NONE);
        speak(voice(12000), false);
        assertEquals(0, muted);
        assertEquals(1, World.received(q, Net.VoiceDown.class).size());

        // Spawning this entity three blocks away makes the server send a prompt.
        World.spawn(new TodoAoiEntity(World.HOST.server.m_129783_()), 3, 0, 0);
        World.tick(10);
        assertEquals("Answer Todo", lastOverlay());
        // The recognizer is free while it waits for the prompt's answer.
        assertEquals(true, field(ClientChant.speech(), "free"));
        // The next recognized text is taken as the answer; it ends the wait, leaves the skill
        // unchanged and makes the bubble.
        ClientChant.calibrated("tall girls with a big butt");
        assertEquals(false, field(ClientChant.speech(), "free"));
        assertEquals(0, World.skill(p));
        assertTrue(World.bubbles(p).contains("BROTHER!!!"));
        ClientChant.heard(List.of("blue"), "blue");
        // Once the prompt is answered, a vocabulary phrase is chanted normally again.
        assertEquals(205, World.skill(p));
    }

    @Test
    void aPromptAnsweredInChatEndsAtOnceAndOneNobodyAnswersLapsesAfterTheLongestWait() throws Exception {
        ServerPlayer p = World.join(2);
        talk(true);
        World.spawn(new TodoAoiEntity(World.HOST.server.m_129783_()), 3, 0, 0);
        World.tick(10);
        // Answering in chat ends the prompt at once, without the recognizer.
        World.say(p, "tall girls with a big butt");
        assertTrue(World.bubbles(p).contains("BROTHER!!!"));
        assertEquals(false, field(ClientChant.speech(), "free"));
        ClientChant.heard(List.of("blue"), "blue");
        assertEquals(205, World.skill(p));

        ClientChant.ask("Answer Todo");
        World.tick(319);
        // An unanswered prompt keeps the recognizer free for 319 ticks and releases it on tick
        // 320.
        assertEquals(true, field(ClientChant.speech(), "free"));
        World.tick(1);
        assertEquals(false, field(ClientChant.speech(), "free"));
    }

    @Test
    void calibrationFileIsReadBackWithSixFormsAtMostNoPhraseAndMalformedAsEmpty() throws Exception {
        Calibration.add("red", List.of("read", "", "rid", "rad", "rod", "rud", "ride", "red", "rade"));
        forgetLoaded();
        // Empty forms and the phrase itself are dropped; of the seven left, only the last six are
        // kept, so "read" goes.
        assertEquals(List.of("rid", "rad", "rod", "rud", "ride", "rade"), Calibration.of("red"));
        Path file = FMLPaths.CONFIGDIR.get().resolve("jjcchanting-calibration.json");
        try {
            // Truncated JSON is read back as no calibration at all.
            Files.writeString(file, "{\"red\": [\"rid\"");
            forgetLoaded();
            assertEquals(Map.of(), Calibration.snapshot());
        } finally {
            // Deleting the file keeps later tests from starting with calibration.
            Files.delete(file);
            forgetLoaded();
        }
    }

    private static String lastOverlay() {
        // The newest overlay message is the last in the list.
        return MC.f_91065_.overlay.get(MC.f_91065_.overlay.size() - 1).getString();
    }

    /** With no microphone here, Simple Voice Chat's audio gives the frames a Mic would, relay on. */
    private static void relayWithoutMic() {
        ClientChant.vocab(new Net.Vocab(List.of("blue"), true, true, 32));
    }

    private static void talk(boolean down) {
        ClientChant.TALK.m_7249_(down);
        // Ticks once so the client reads the key state.
        World.tick(1);
    }

    private static short[] voice(int amplitude) {
        short[] pcm = new short[Codec.FRAME];
        // A sine with a period of about 31 samples, scaled to the given amplitude.
        for (int i = 0; i < pcm.length; i++) pcm[i] = (short) (amplitude * Math.sin(i / 5.0));
        return pcm;
    }

    /** Simple Voice Chat's 48 kHz audio, each sample of the 16 kHz voice said three times. */
    private static void speak(short[] pcm, boolean whisper) {
        short[] audio = new short[pcm.length * 3];
        // Index i / 3 gives samples 0, 0, 0, 1, 1, 1, and so on.
        for (int i = 0; i < audio.length; i++) audio[i] = pcm[i / 3];
        World.HOST.voicechat.fire(new ClientSoundEvent(audio, whisper));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 300 times, 50 ms apart, then asserts, so a condition never met fails after
        // about 15 seconds.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    private static Screen chantScreen() {
        // Builds the screen through the mod's registered config screen factory, with no parent
        // screen.
        Screen screen = ModLoadingContext.get().extension(ConfigScreenHandler.ConfigScreenFactory.class)
                .screenFunction().apply(MC, null);
        MC.m_91152_(screen);
        return screen;
    }

    private static AbstractWidget widget(String label) {
        // Matching by prefix lets labels with a changing suffix, such as "HOLLOW PURPLE  (2)",
        // still be found.
        return MC.f_91080_.widgets().stream().filter(w -> w.m_6035_().getString().startsWith(label))
                .findFirst().orElseThrow(() -> new AssertionError("No widget " + label));
    }

    private static void click(String label) {
        ((Button) widget(label)).m_5691_();
    }

    private static List<String> shown() {
        // A fresh GuiGraphics records only the text drawn by this render.
        GuiGraphics graphics = new GuiGraphics();
        MC.f_91080_.m_88315_(graphics, 0, 0, 0);
        return graphics.texts.stream().map(GuiGraphics.Text::text).toList();
    }

    private static List<Font.Drawn> render(ServerPlayer camera) {
        // Clears earlier draws so only this frame's text is returned.
        MC.f_91062_.drawn.clear();
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES,
                new PoseStack(), 0, new Camera(camera.m_20182_(), camera, false)));
        // Copied so later clears do not change the returned list.
        return List.copyOf(MC.f_91062_.drawn);
    }

    /** A lone "BLUE SKY" over q with the effect, some ticks into its life. */
    private static List<Font.Drawn> effect(ServerPlayer p, ServerPlayer q, int effect) {
        // Logging out first removes earlier bubbles, so this one is alone.
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        Net.bubble(p, q, "BLUE SKY", 0, effect);
        World.tick(12);
        return render(p);
    }

    private static List<String> texts(List<Font.Drawn> drawn) {
        return drawn.stream().map(Font.Drawn::text).toList();
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the runtime class's own fields.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** What the recognizer would hand Vosk for the vocabulary it holds, found without a model. */
    private static String grammar() throws ReflectiveOperationException {
        Method forms = Speech.class.getDeclaredMethod("forms", org.vosk.Model.class, com.sun.jna.Function.class, List.class);
        Method grammar = Speech.class.getDeclaredMethod("grammar", Map.class);
        forms.setAccessible(true);
        grammar.setAccessible(true);
        // Both methods are static; forms is called with a null model and function, using the
        // recognizer's current vocabulary.
        return (String) grammar.invoke(null, forms.invoke(null, null, null, field(ClientChant.speech(), "vocab")));
    }

    private static void forgetLoaded() throws ReflectiveOperationException {
        Field variants = Calibration.class.getDeclaredField("variants");
        variants.setAccessible(true);
        // Nulling the cache makes the next Calibration call read the file again.
        variants.set(null, null);
    }
}
