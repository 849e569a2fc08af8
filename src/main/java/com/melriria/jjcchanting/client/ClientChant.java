package com.melriria.jjcchanting.client;

import com.melriria.jjcchanting.Config;
import com.melriria.jjcchanting.Curses;
import com.melriria.jjcchanting.JjcChanting;
import com.melriria.jjcchanting.Net;
import com.melriria.jjcchanting.voice.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.ClientChatEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/** The chant key and everything between the player's voice and the server. */
@Mod.EventBusSubscriber(modid = "jjcchanting", value = Dist.CLIENT)
public final class ClientChant {
    /** 86 is GLFW's code for V. */
    static final KeyMapping TALK = new KeyMapping("key.jjcchanting.talk", 86, "key.categories.jjcchanting");
    /** The server refuses a Said with more keys than this. */
    private static final int KEYS = 8;
    private static final AudioFormat PCM = new AudioFormat(Codec.RATE, 16, 1, true, false);
    private static final Speech RECOGNIZER = new Speech();
    /** Only touched on the game's thread. */
    private static final List<String> TAKES = new ArrayList<>();

    // The Mic's and Simple Voice Chat's threads read these, so they are volatile.
    private static volatile Net.Vocab vocab;
    private static volatile int curse = Curses.NONE;
    private static volatile boolean listening;
    private static volatile boolean testing;
    /** The phrase being calibrated, null when no recording runs. */
    private static volatile String target;
    private static volatile boolean micFailed;
    private static volatile float level;
    private static volatile float loudest;
    private static volatile boolean whisper;
    private static volatile long clippedAt;
    /** Set when an utterance ends or its words are heard; its loudest frame is kept until the next frame. */
    private static volatile boolean ended = true;
    /**
     * Whether the utterance under way was started by the chant key. A test or a recording that
     * stops still has its last words heard after it, and those stay on this machine.
     */
    private static volatile boolean saying;
    private static volatile String heard = "";
    private static volatile boolean matched;

    private static Mic mic;
    /**
     * The game time until which a prompt from the server is open and the next words answer it:
     * as long as the server waits longest for an answer, the judge's 320 ticks. Meanwhile the
     * recognizer listens free, as an answer is none of the phrases.
     */
    private static long askedUntil;
    private static SourceDataLine out;
    private static boolean noOut;

    private ClientChant() {}

    /** Forge's mod bus: the key and the config screen. */
    @Mod.EventBusSubscriber(modid = "jjcchanting", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Setup {
        private Setup() {}

        @SubscribeEvent
        public static void keys(RegisterKeyMappingsEvent event) {
            event.register(TALK);
        }

        @SubscribeEvent
        public static void screen(FMLClientSetupEvent event) {
            ModLoadingContext.get().registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
                    () -> new ConfigScreenHandler.ConfigScreenFactory((mc, parent) -> new ChantScreen(parent)));
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        boolean toggle = Config.TALK_MODE.get() == Config.TalkMode.TOGGLE;
        boolean on = listening;
        // Clicks are drained in PUSH as well, so presses made there do not toggle after a switch.
        while (TALK.m_90859_()) if (toggle) on = !on;
        // Without a player there is nobody to chant for.
        listen((toggle ? on : TALK.m_90857_()) && Minecraft.m_91087_().f_91074_ != null);
        ClientLevel world = Minecraft.m_91087_().f_91073_;
        if (askedUntil > 0 && (world == null || world.m_46467_() >= askedUntil)) answered();
    }

    public static void vocab(Net.Vocab received) {
        vocab = received;
        // A new list, since the recognizer rebuilds its grammar only for a list it has not seen.
        RECOGNIZER.vocab(List.copyOf(received.phrases()));
        if (Config.SPEECH.get()) RECOGNIZER.start();
        Net.CHANNEL.sendToServer(new Net.Listen(Config.VOICE.get()));
        // The server may have switched the source under an open Mic.
        capture();
    }

    static List<String> phrases() {
        Net.Vocab now = vocab;
        return now == null ? List.of() : now.phrases();
    }

    /** What the recognizer heard, from its thread: keys null when it is unsure. */
    static void heard(List<String> keys, String text) {
        Minecraft client = Minecraft.m_91087_();
        // Taken now: by the time the game's thread runs this, the next utterance may have begun.
        float said = loudest;
        boolean quiet = whisper;
        // These words are said: the next ones are as loud as the frames after them.
        ended = true;
        client.execute(() -> {
            heard = text;
            matched = keys != null && !keys.isEmpty();
            if (Config.SHOW_HEARD.get()) client.f_91065_.m_93063_(Component.m_237113_(text), false);
            if (keys == null || !saying || testing || target != null || client.f_91074_ == null) return;
            for (int i = 0; i < keys.size(); i += KEYS)
                Net.CHANNEL.sendToServer(new Net.Said(keys.subList(i, Math.min(keys.size(), i + KEYS)), said, quiet));
        });
    }

    static String heard() {
        return heard;
    }

    static boolean matched() {
        return matched;
    }

    /** Simple Voice Chat's own microphone: 48 kHz frames, an empty one when the player stops talking. */
    public static void svc(short[] audio, boolean whisper) {
        if (!(listening || testing || target != null) || !svc()) return;
        if (audio.length < 3) {
            level = 0;
            end();
            return;
        }
        // Each three samples are averaged into one: 48 kHz down to the recognizer's 16 kHz, the
        // averaging keeping the top of the band from folding back into the speech.
        short[] pcm = new short[audio.length / 3];
        for (int i = 0; i < pcm.length; i++)
            pcm[i] = (short) ((audio[i * 3] + audio[i * 3 + 1] + audio[i * 3 + 2]) / 3);
        frame(pcm, whisper);
    }

    /** Another player's relayed voice, fading with distance to nothing at the server's range. */
    public static void voice(UUID speaker, byte[] audio) {
        Minecraft client = Minecraft.m_91087_();
        Net.Vocab now = vocab;
        if (!Config.VOICE.get() || now == null || client.f_91074_ == null || client.f_91073_ == null) return;
        double distance = -1;
        for (var player : client.f_91073_.m_6907_())
            if (player.m_20148_().equals(speaker)) distance = player.m_20182_().m_82554_(client.f_91074_.m_20182_());
        // A speaker this client cannot see has no place to be heard from.
        double gain = distance < 0 ? 0 : Config.VOLUME.get() * (1 - distance / now.range());
        if (gain <= 0) return;
        short[] pcm = Codec.decode(audio);
        byte[] bytes = new byte[pcm.length * 2];
        for (int i = 0; i < pcm.length; i++) {
            int sample = (int) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, pcm[i] * gain));
            bytes[i * 2] = (byte) sample;
            bytes[i * 2 + 1] = (byte) (sample >> 8);
        }
        SourceDataLine line = speaker();
        // write blocks while the line is full, and this is the game's thread: a packet that does
        // not fit is dropped instead.
        if (line != null && line.available() >= bytes.length) line.write(bytes, 0, bytes.length);
    }

    public static void curse(int code) {
        curse = code;
    }

    public static void ask(String prompt) {
        Minecraft.m_91087_().f_91065_.m_93063_(Component.m_237113_(prompt), false);
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        askedUntil = level == null ? 0 : level.m_46467_() + 320;
        if (askedUntil > 0 && target == null) RECOGNIZER.free(true);
    }

    /** While a prompt is open the server takes the player's chat line as its answer. */
    @SubscribeEvent
    public static void chat(ClientChatEvent event) {
        if (askedUntil > 0) answered();
    }

    /** The prompt is answered or has lapsed: words are phrases again, unless a recording runs. */
    private static void answered() {
        askedUntil = 0;
        if (target == null) RECOGNIZER.free(false);
    }

    public static String language() {
        return Minecraft.m_91087_().m_91102_().m_264236_();
    }

    static void warn(String message) {
        Minecraft client = Minecraft.m_91087_();
        // Speech warns from its own thread; the chat is only touched on the game's.
        client.execute(() -> {
            if (client.f_91074_ != null) client.f_91074_.m_5661_(Component.m_237113_(message), false);
        });
    }

    static void test(boolean on) {
        if (on == testing) return;
        testing = on;
        if (on) {
            // A test starts clean and checks the recognizer too, whatever SPEECH says.
            heard = "";
            matched = false;
            saying = false;
            RECOGNIZER.start();
        } else {
            end();
        }
        capture();
    }

    static boolean testing() {
        return testing;
    }

    static float level() {
        return level;
    }

    static boolean clipping() {
        return System.currentTimeMillis() - clippedAt < 500;
    }

    static boolean micFailed() {
        return micFailed;
    }

    static Speech speech() {
        return RECOGNIZER;
    }

    static void micChanged() {
        if (mic != null) mic.close();
        mic = null;
        capture();
    }

    static void settingsChanged() {
        if (Config.SPEECH.get()) RECOGNIZER.start();
        // Only a server with the mod has sent a vocabulary, and only it knows Listen.
        if (vocab != null) Net.CHANNEL.sendToServer(new Net.Listen(Config.VOICE.get()));
    }

    static void calibrate(String phrase) {
        target = phrase;
        TAKES.clear();
        saying = false;
        RECOGNIZER.start();
        RECOGNIZER.free(true);
        capture();
    }

    static boolean calibrating() {
        return target != null;
    }

    static void cancelCalibration() {
        if (target == null) return;
        // Nothing was saved, so no takes are left to show as saved.
        TAKES.clear();
        stopRecording();
    }

    static String target() {
        return target;
    }

    static List<String> takes() {
        return List.copyOf(TAKES);
    }

    /** One take heard in a recording, or a prompt's answer, from the recognizer's thread. */
    static void calibrated(String text) {
        Minecraft client = Minecraft.m_91087_();
        client.execute(() -> {
            if (target == null) {
                if (askedUntil == 0 || !saying || testing || client.f_91074_ == null) return;
                answered();
                Net.CHANNEL.sendToServer(new Net.Answer(text));
                return;
            }
            TAKES.add(text);
            if (TAKES.size() < 3) return;
            Calibration.add(target, TAKES);
            relearn();
            stopRecording();
        });
    }

    static void forget(String phrase) {
        Calibration.clear(phrase);
        relearn();
    }

    private static void stopRecording() {
        target = null;
        RECOGNIZER.free(askedUntil > 0);
        capture();
    }

    /** A new list makes the recognizer rebuild its grammar with the calibrated variants. */
    private static void relearn() {
        RECOGNIZER.vocab(new ArrayList<>(phrases()));
    }

    private static void listen(boolean on) {
        if (on == listening) return;
        listening = on;
        if (on) saying = true;
        // Letting go is the end of what was said, so the recognizer gives its final words now.
        else end();
        capture();
    }

    private static void end() {
        RECOGNIZER.finish();
        ended = true;
    }

    private static boolean svc() {
        Net.Vocab now = vocab;
        return now != null && now.svc();
    }

    /** Opens the Mic while someone listens and Simple Voice Chat is not the source, else closes it. */
    private static void capture() {
        boolean on = listening || testing || target != null;
        if (!on) level = 0;
        // Simple Voice Chat's audio needs no microphone of ours.
        if (svc()) micFailed = false;
        if (on && !svc() && mic == null) {
            try {
                mic = new Mic(Config.MICROPHONE.get(), pcm -> frame(pcm, false));
                micFailed = false;
            } catch (Exception | LinkageError e) {
                micFailed = true;
                JjcChanting.LOG.warn("Microphone {} unavailable: {}", Config.MICROPHONE.get(), e.toString());
            }
        } else if ((!on || svc()) && mic != null) {
            mic.close();
            mic = null;
        }
    }

    /** One 16 kHz frame from the Mic or from Simple Voice Chat, on their threads. */
    private static void frame(short[] pcm, boolean whispered) {
        double sum = 0;
        for (short sample : pcm) {
            sum += sample * sample;
            // Either end of the 16-bit range means the input was cut off.
            if (sample == Short.MAX_VALUE || sample == Short.MIN_VALUE) clippedAt = System.currentTimeMillis();
        }
        // The frame's RMS in dBFS, -60 and below read as 0 and full scale as 1.
        float now = (float) Math.max(0, Math.min(1, 1 + Math.log10(Math.sqrt(sum / pcm.length) / 32768) / 3));
        if (ended) {
            ended = false;
            loudest = 0;
        }
        level = now;
        loudest = Math.max(loudest, now);
        whisper = whispered;
        boolean local = testing || target != null;
        if (local || Config.SPEECH.get()) RECOGNIZER.feed(pcm);
        Net.Vocab relay = vocab;
        if (!local && listening && relay != null && relay.relay() && Config.VOICE.get() && curse != Curses.MUTE)
            Net.CHANNEL.sendToServer(new Net.VoiceUp(Codec.encode(pcm)));
    }

    /** The line voices play on, opened on first use; null when this machine has none. */
    private static SourceDataLine speaker() {
        if (out == null && !noOut) {
            try {
                out = AudioSystem.getSourceDataLine(PCM);
                // Half a second of room lets packets arrive unevenly without a gap.
                out.open(PCM, Codec.RATE);
                out.start();
            } catch (Exception | LinkageError e) {
                out = null;
                noOut = true;
            }
        }
        return out;
    }
}
