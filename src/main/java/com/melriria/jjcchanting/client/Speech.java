/*
 * Runs Vosk speech recognition on one daemon worker thread, which drains PCM frames that feed and
 * finish place in a bounded queue. In grammar mode the worker maps each current vocab phrase to
 * the forms the model can hear and limits a recognizer to those forms. Partial and final results
 * go to ClientChant as phrase keys, and sent and seen keep a phrase that partials already reported
 * from being reported again by the final result. In free mode the audio goes instead to a
 * recognizer with no grammar, whose normalized text is passed on for calibration. start must run
 * before feed or finish have any effect, and the volatile flags are how other threads see the
 * worker's state.
 */
package com.melriria.jjcchanting.client;

import com.melriria.jjcchanting.Config;
import com.melriria.jjcchanting.JjcChanting;
import com.melriria.jjcchanting.Phrases;
import com.melriria.jjcchanting.voice.Codec;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.jna.Function;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Platform;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ArrayBlockingQueue;

import net.minecraftforge.fml.loading.FMLPaths;

import org.vosk.LibVosk;
import org.vosk.LogLevel;
import org.vosk.Model;
import org.vosk.Recognizer;

/** Runs Vosk speech recognition on a background thread, fed with 16 kHz PCM frames. */
final class Speech {
    /**
     * End-of-utterance marker, matched by identity, so even a zero-length frame passed to feed is
     * still treated as audio.
     */
    private static final short[] END = new short[0];
    /**
     * offer never blocks the audio thread: once 64 frames are waiting, new frames are dropped.
     */
    private final ArrayBlockingQueue<short[]> frames = new ArrayBlockingQueue<>(64);
    /**
     * Non-null while a worker runs; the worker clears it under the monitor on exit so start can
     * launch a new one.
     */
    private volatile Thread worker;
    /**
     * Never cleared, so after any failure start refuses to run again.
     */
    private volatile boolean failed;
    private volatile boolean ready;
    /** When set, audio goes to an open recognizer for calibration instead of the phrase grammar. */
    private volatile boolean free;
    /** Phrase keys already passed on from partial results, and the keys of the last partial. */
    private List<String> sent = List.of();
    /**
     * seen holds the settled keys of the previous partial and sent the prefix of them already
     * reported; only the worker thread touches these and partials.
     */
    private List<String> seen = List.of();
    private int partials;

    /**
     * Clearing the queue drops frames queued under the old mode, and the worker also resets both
     * recognizers when it sees the flag change.
     */
    void free(boolean on) {
        free = on;
        frames.clear();
    }

    boolean failed() {
        return failed;
    }

    boolean ready() {
        return ready;
    }

    /** The phrases to listen for; the worker rebuilds its grammar when this list changes. */
    private volatile List<String> vocab = List.of();

    /**
     * The worker detects a change by reference, so a new list with equal contents still causes a
     * rebuild, while changing a list in place does not.
     */
    void vocab(List<String> phrases) {
        vocab = phrases;
    }

    /**
     * Synchronized with the worker's final clearing of the field, so a worker that is just exiting
     * is either still seen or fully gone.
     */
    synchronized void start() {
        if (worker != null || failed) return;
        worker = new Thread(this::run, "JJC Chanting speech");
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Frames that arrive before start are ignored.
     */
    void feed(short[] pcm) {
        if (worker != null) frames.offer(pcm);
    }

    /**
     * The marker is dropped like any frame when the queue is full.
     */
    void finish() {
        if (worker != null) frames.offer(END);
    }

    private void run() {
        Recognizer phrase = null;
        Recognizer take = null;
        try {
            // Any exception from installing or loading the model reaches the catch below, which
            // sets failed and keeps ready false.
            Path model = ModelInstaller.install(home());
            LibVosk.setLogLevel(LogLevel.WARNINGS);
            try (Model vosk = new Model(model.toString())) {
                // A null finder makes forms keep every word, as if the model knew all of them.
                Function find = finder();
                ready = true;

                // spoke is true mid-utterance in grammar mode, toward is the vocab list last
                // bound, and bound maps spoken forms to phrase keys.
                boolean spoke = false;
                boolean taking = false;
                List<String> toward = null;
                Map<String, String> bound = Map.of();
                while (true) {
                    // Blocks until a frame arrives; an interrupt ends the loop through
                    // InterruptedException.
                    short[] frame = frames.take();

                    // Switching between free and grammar mode drops any half-heard utterance.
                    boolean freeMode = free;
                    if (freeMode != taking) {
                        taking = freeMode;
                        if (take != null) take.reset();
                        if (phrase != null) phrase.reset();
                        sent = seen = List.of();
                        spoke = false;
                    }
                    if (freeMode) {
                        // Created on first use with no grammar, so it can return any words the
                        // model knows.
                        if (take == null) take = new Recognizer(vosk, Codec.RATE);
                        if (frame == END) {
                            calibrated(take.getFinalResult());
                            take.reset();
                        } else if (take.acceptWaveForm(frame, frame.length)) {
                            calibrated(take.getResult());
                        }
                        continue;
                    }

                    // The grammar is rebuilt only between utterances.
                    List<String> now = vocab;
                    // Rebuilding waits until spoke is false, so an utterance already under way
                    // keeps its grammar. toward is updated even when nothing is heard, so the same
                    // list is not tried again.
                    if (now != toward && !spoke) {
                        toward = now;
                        bound = forms(vosk, find, now);
                        if (!bound.isEmpty()) {
                            String grammar = grammar(bound);
                            if (phrase == null) {
                                phrase = new Recognizer(vosk, Codec.RATE, grammar);
                                phrase.setWords(true);
                            } else {
                                phrase.reset();
                                phrase.setGrammar(grammar);
                            }
                            sent = seen = List.of();
                        }
                    }
                    // With no hearable forms, frames are consumed and discarded.
                    if (phrase == null || bound.isEmpty()) continue;

                    // Any audio frame marks speech as under way; only END or a completed result
                    // clears it.
                    spoke = frame != END;
                    if (frame == END) {
                        heard(phrase.getFinalResult(), bound);
                        phrase.reset();
                    } else if (phrase.acceptWaveForm(frame, frame.length)) {
                        heard(phrase.getResult(), bound);
                        spoke = false;
                    } else if (++partials % 3 == 0 && !ClientChant.testing()) {
                        partial(phrase.getPartialResult(), bound);
                    }
                }
            }
        } catch (InterruptedException ignored) {
            // Restores the interrupt flag that take() cleared.
            Thread.currentThread().interrupt();
        } catch (Exception | LinkageError e) {
            failed = true;
            JjcChanting.LOG.error("Speech recognition stopped", e);
            ClientChant.warn("Speech recognition failed, see the log");
        } finally {
            if (phrase != null) phrase.close();
            if (take != null) take.close();
            ready = false;
            synchronized (this) {
                worker = null;
            }
        }
    }

    /** The model directory; falls back to ProgramData when the game path is not plain ASCII. */
    private static Path home() {
        // The default location is a jjcchanting folder in the game directory.
        Path game = FMLPaths.GAMEDIR.get().resolve("jjcchanting").toAbsolutePath();
        String shared = System.getenv("ProgramData");
        // The fallback applies only when the ProgramData variable exists.
        if (shared != null && !StandardCharsets.US_ASCII.newEncoder().canEncode(game.toString())) {
            return Path.of(shared, "jjcchanting");
        }
        return game;
    }

    /** Looks up vosk_model_find_word in the loaded Vosk library, or null when it is unavailable. */
    private static Function finder() {
        try {
            // Uses LibVosk's class loader, so JNA resolves the same native library that the Vosk
            // bindings use.
            NativeLibrary library = NativeLibrary.getInstance(Platform.isWindows() ? "libvosk" : "vosk",
                    Map.of("classloader", LibVosk.class.getClassLoader()));
            return library.getFunction("vosk_model_find_word");
        } catch (Throwable e) {
            JjcChanting.LOG.warn("Vocabulary lookup unavailable: {}", e.getMessage());
            return null;
        }
    }

    /** Maps each spoken form to its phrase: phrases whose words the model all knows first, then
     *  calibrated variants, then phrases with their unknown words left out. A phrase with no
     *  known words is skipped and reported once. */
    private static Map<String, String> forms(Model vosk, Function find, List<String> phrases) {
        // putIfAbsent lets the first phrase claim a spoken form. For example, if "bolt" is
        // unknown, "fire bolt" becomes the fallback form "fire", which the phrase "fire" would win
        // if it were in the list.
        LinkedHashMap<String, String> honest = new LinkedHashMap<>();
        LinkedHashMap<String, String> fallback = new LinkedHashMap<>();
        Map<String, List<String>> learned = Calibration.snapshot();
        for (String phrase : phrases) {
            StringJoiner spoken = new StringJoiner(" ");
            boolean whole = true;
            for (String word : phrase.split(" ")) {
                // The native call takes the model pointer and a word; a negative result means the
                // word is not in the model's vocabulary.
                if (find != null && find.invokeInt(new Object[]{vosk.getPointer(), word}) < 0) whole = false;
                else spoken.add(word);
            }
            if (spoken.length() == 0) {
                // UNHEARD is static, so each phrase is logged only once for as long as the class
                // is loaded.
                if (UNHEARD.add(phrase))
                    JjcChanting.LOG.info("Cannot hear \"{}\", give it an alias in its incantation", phrase);
                continue;
            }
            if (whole) honest.putIfAbsent(spoken.toString(), phrase);
            else fallback.putIfAbsent(spoken.toString(), phrase);
        }
        // Calibrated variants come after forms that are wholly known but before fallback forms, so
        // they replace only the spellings with words missing.
        for (String phrase : phrases)
            for (String variant : learned.getOrDefault(phrase, List.of())) honest.putIfAbsent(variant, phrase);
        fallback.forEach(honest::putIfAbsent);
        return honest;
    }

    /** Phrases already reported as unhearable. */
    private static final Set<String> UNHEARD = new HashSet<>();

    /** Passes the normalized text of a free-mode result on for calibration. */
    private static void calibrated(String json) {
        try {
            JsonObject result = JsonParser.parseString(json).getAsJsonObject();
            // A missing text field or a parse failure means nothing is passed on.
            String text = result.has("text") ? Phrases.norm(result.get("text").getAsString()) : "";
            if (!text.isEmpty()) ClientChant.calibrated(text);
        } catch (RuntimeException ignored) {
        }
    }

    /** The grammar as a JSON list of the spoken forms, plus [unk] for any other speech. */
    private static String grammar(Map<String, String> forms) {
        ArrayList<String> entries = new ArrayList<>(forms.keySet());
        entries.add("[unk]");
        return new GsonBuilder().disableHtmlEscaping().create().toJson(entries);
    }

    /** Reports the phrases on which two successive partial results agree, beyond those already reported. */
    private void partial(String json, Map<String, String> forms) {
        try {
            String text = JsonParser.parseString(json).getAsJsonObject().get("partial").getAsString().trim();
            // An empty partial gives an empty list rather than one empty word.
            ArrayList<String> read = new ArrayList<>(text.isEmpty() ? List.of() : List.of(text.split(" +")));
            read.removeIf("[unk]"::equals);
            Phrases.lead(read, forms);
            List<String> now = Phrases.settled(read, forms);
            int stable = 0;
            while (stable < now.size() && stable < seen.size() && now.get(stable).equals(seen.get(stable))) stable++;
            seen = now;
            // Nothing is reported if the new partial no longer starts with what was already sent.
            if (stable > sent.size() && now.subList(0, sent.size()).equals(sent)) {
                List<String> fresh = List.copyOf(now.subList(sent.size(), stable));
                sent = List.copyOf(now.subList(0, stable));
                ClientChant.heard(fresh, text);
            }
        } catch (RuntimeException ignored) {
        }
    }

    /** Reports a final result without the phrases already reported from partials; the keys are
     *  null when a word falls below the confidence threshold. */
    private void heard(String json, Map<String, String> forms) {
        // Both lists are cleared before parsing, so the next utterance starts fresh even when this
        // result cannot be read.
        List<String> reported = sent;
        sent = seen = List.of();
        try {
            JsonObject result = JsonParser.parseString(json).getAsJsonObject();
            String text = result.has("text") ? result.get("text").getAsString() : "";
            ArrayList<String> read = new ArrayList<>();
            boolean sure = true;
            if (result.has("result")) {
                for (JsonElement element : result.getAsJsonArray("result")) {
                    JsonObject word = element.getAsJsonObject();
                    String spoken = word.get("word").getAsString();
                    // [unk] is exempt from the check; any other word below Config.CONFIDENCE makes
                    // the whole result unsure.
                    if (!spoken.equals("[unk]") && word.get("conf").getAsDouble() < Config.CONFIDENCE.get()) sure = false;
                    read.add(spoken);
                }
            }
            read.removeIf("[unk]"::equals);
            Phrases.lead(read, forms);
            if (read.isEmpty() && text.isBlank()) return;

            List<String> cast = sure ? Phrases.prefix(read, forms) : null;
            int stable = 0;
            while (cast != null && stable < reported.size() && stable < cast.size() && reported.get(stable).equals(cast.get(stable))) stable++;
            // The text is still passed on when every key was already reported or the result is
            // unsure.
            ClientChant.heard(cast == null ? null : List.copyOf(cast.subList(stable, cast.size())), text);
        } catch (RuntimeException ignored) {
        }
    }
}
