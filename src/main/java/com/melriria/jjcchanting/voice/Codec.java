/*
 * Converts 16-bit samples to one byte each and back, and the output always has the same length as
 * the input. RATE and FRAME are not read by either method.
 */
package com.melriria.jjcchanting.voice;

public final class Codec {
    public static final int RATE = 16000;
    public static final int FRAME = 640;

    private Codec() {
    }

    public static byte[] encode(short[] source) {
        byte[] out = new byte[source.length];
        for (int i = 0; i < source.length; i++) {
            int sign = source[i] < 0 ? 0x80 : 0;
            // The clamp keeps mag within 15 bits, so the mask scan below covers it. A short of
            // -32768 becomes 32768 as an int and is clamped as well.
            int mag = Math.min(Math.abs(source[i]), 32635) + 0x84;
            int exp = 7;
            // exp ends as the highest set bit at or above bit 7, minus 7, with 0 as the floor.
            for (int mask = 0x4000; exp > 0 && (mag & mask) == 0; mask >>= 1) {
                exp--;
            }
            int mantissa = (mag >> (exp + 3)) & 0x0F;
            // Example: sample 0 gives mag 132, exp 0 and mantissa 0, so the byte is ~0, which is
            // 0xFF.
            out[i] = (byte) (~(sign | (exp << 4) | mantissa));
        }
        return out;
    }

    public static short[] decode(byte[] source) {
        short[] out = new short[source.length];
        for (int i = 0; i < source.length; i++) {
            int u = (~source[i]) & 0xFF;
            int mag = (((u & 0x0F) << 3) + 0x84) << ((u >> 4) & 0x07);
            // Example: byte 0xFF gives u 0 and mag 132, so the sample comes back as 0.
            out[i] = (short) ((u & 0x80) == 0 ? mag - 0x84 : 0x84 - mag);
        }
        return out;
    }
}
