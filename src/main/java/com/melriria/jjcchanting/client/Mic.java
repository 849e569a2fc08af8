package com.melriria.jjcchanting.client;

import com.melriria.jjcchanting.voice.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

/** Records one microphone at the recognizer's 16 kHz, mono, 16 bit, in Codec.FRAME-sample frames. */
final class Mic {
    private static final AudioFormat PCM = new AudioFormat(Codec.RATE, 16, 1, true, false);
    private static final DataLine.Info LINE = new DataLine.Info(TargetDataLine.class, PCM);

    private final TargetDataLine line;
    private volatile boolean open = true;

    /**
     * Opens the device and hands its frames to sink from a daemon thread. Throws when the device
     * is gone or cannot record.
     */
    Mic(String device, Consumer<short[]> sink) throws LineUnavailableException {
        // "Default" is the config's default and means the system's own choice.
        line = device.equals("Default") ? AudioSystem.getTargetDataLine(PCM)
                : AudioSystem.getTargetDataLine(PCM, find(device));
        // Four frames of room, so a slow consumer does not lose audio at once.
        line.open(PCM, Codec.FRAME * 2 * 4);
        line.start();
        Thread reader = new Thread(() -> read(sink), "JJC Chanting microphone");
        reader.setDaemon(true);
        reader.start();
    }

    /** "Default" first, so the list is never empty, then every mixer that can record this format. */
    static List<String> devices() {
        List<String> out = new ArrayList<>();
        out.add("Default");
        for (Mixer.Info info : AudioSystem.getMixerInfo())
            if (AudioSystem.getMixer(info).isLineSupported(LINE) && !out.contains(info.getName()))
                out.add(info.getName());
        return out;
    }

    void close() {
        open = false;
        line.stop();
        line.close();
    }

    private static Mixer.Info find(String name) throws LineUnavailableException {
        for (Mixer.Info info : AudioSystem.getMixerInfo())
            if (info.getName().equals(name)) return info;
        // A null mixer would quietly mean the default one, and the player chose another.
        throw new LineUnavailableException("No microphone named " + name);
    }

    private void read(Consumer<short[]> sink) {
        byte[] bytes = new byte[Codec.FRAME * 2];
        // read blocks until a whole frame is in, and comes back short once the line is closed.
        while (open && line.read(bytes, 0, bytes.length) == bytes.length) {
            short[] frame = new short[Codec.FRAME];
            for (int i = 0; i < frame.length; i++)
                frame[i] = (short) ((bytes[i * 2] & 0xFF) | (bytes[i * 2 + 1] << 8));
            sink.accept(frame);
        }
    }
}
