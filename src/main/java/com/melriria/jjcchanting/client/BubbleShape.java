/*
 * Builds outline geometry for a text bubble centred on the origin. The constructor derives the
 * half-width rx and half-height ry from the text size and style. rim then returns a flat ring of
 * interleaved x,y vertices, tail returns a three-point pointer, and stroke returns the radiating
 * spikes used by DOMAIN. All randomness comes from the fixed seed, so repeated calls rebuild the
 * same shape, and pad pushes each outline outward.
 */
package com.melriria.jjcchanting.client;

import java.util.Random;

public final class BubbleShape {

    public static final int SPEECH = 0;
    public static final int SHOUT = 1;
    public static final int DOMAIN = 2;
    public static final int BOX = 3;
    public static final float LINE = 1.5f;

    public final int style;
    public final float rx;
    public final float ry;
    private final long seed;

    /**
     * BOX adds margins to the text's half sizes, while the others scale it up so the curve clears
     * the text corners; e.g. SPEECH with textWidth 100 and lineH 10 gives rx 68 and ry 15.8.
     */
    public BubbleShape(float textWidth, float lineH, int style, long seed) {
        this.style = style;
        this.seed = seed;
        if (style == BOX) {
            rx = textWidth / 2 + 6f;
            ry = lineH / 2 + 8f;
        } else if (style == SPEECH) {
            rx = textWidth * 0.62f + 6f;
            ry = lineH * 0.78f + 8f;
        } else {
            rx = textWidth * 0.62f + 8f;
            ry = lineH * 0.78f + 9f;
        }
    }

    public float height() {
        // The result is twice ry plus 8, so the example above gives 39.6.
        return ry * 2 + 8f;
    }

    /**
     * Any style value not matched here falls back to the oval.
     */
    public float[] rim(float pad) {
        return switch (style) {
            case SHOUT -> angular(pad);
            case DOMAIN -> spiky(pad);
            case BOX -> box(pad);
            default -> oval(pad);
        };
    }

    private float[] oval(float pad) {
        int n = 64;
        float[] v = new float[n * 2];
        for (int i = 0; i < n; i++) {
            double a = 2 * Math.PI * i / n;
            // wobble stays within about 2.8% of the radius, and the seed shifts its phase so
            // bubbles differ.
            float wobble = 1f + 0.018f * (float) Math.sin(a * 2 + seed)
                    + 0.010f * (float) Math.sin(a * 5 + seed * 3);
            v[i * 2] = (float) Math.cos(a) * (rx * wobble + pad);
            v[i * 2 + 1] = (float) Math.sin(a) * (ry * wobble + pad);
        }
        return v;
    }

    private float[] angular(float pad) {
        Random random = new Random(seed);
        int n = 8;
        float[] v = new float[n * 2];
        for (int i = 0; i < n; i++) {
            // The eight corners sit half a step off the axes, jittered by up to 0.175 of a step,
            // and stretch ranges from 1.04 to 1.16.
            double a = 2 * Math.PI * (i + 0.5 + (random.nextFloat() - 0.5) * 0.35) / n;
            float stretch = 1.10f + (random.nextFloat() - 0.5f) * 0.12f;
            v[i * 2] = (float) Math.cos(a) * (rx * stretch + pad);
            v[i * 2 + 1] = (float) Math.sin(a) * (ry * stretch + pad);
        }
        return v;
    }

    private float[] spiky(float pad) {
        Random random = new Random(seed);
        // The count is even and at least 24, so even indices are spike tips and odd ones rest on
        // the base radius; rx 68 and ry 15.8 give 11, raised to 12, then doubled to 24.
        int n = Math.max(12, (int) ((rx + ry) / 7f)) * 2;
        float[] v = new float[n * 2];
        for (int i = 0; i < n; i++) {
            double a = 2 * Math.PI * i / n;
            float spike = (i % 2 == 0) ? 7f + random.nextFloat() * 7f : 0f;
            v[i * 2] = (float) Math.cos(a) * (rx + pad + spike);
            v[i * 2 + 1] = (float) Math.sin(a) * (ry + pad + spike);
        }
        return v;
    }

    private float[] box(float pad) {
        int n = 64;
        float[] v = new float[n * 2];
        for (int i = 0; i < n; i++) {
            double a = 2 * Math.PI * i / n;
            double cos = Math.cos(a);
            double sin = Math.sin(a);
            float wobble = 0.6f * (float) Math.sin(a * 3 + seed);
            // The 0.25 power pushes cosine and sine toward ±1, giving a rounded-box superellipse,
            // and wobble widens x while shrinking y.
            v[i * 2] = (float) (Math.signum(cos) * Math.pow(Math.abs(cos), 0.25)) * (rx + pad + wobble);
            v[i * 2 + 1] = (float) (Math.signum(sin) * Math.pow(Math.abs(sin), 0.25)) * (ry + pad - wobble);
        }
        return v;
    }

    /** Tail triangle base (a lower corner pair) plus the tip. */
    public float[] tail(float pad) {
        // Angles of 98 and 108 degrees place the base slightly left of the bottom, and k pulls it
        // inside the rim so the tail overlaps the body.
        double a1 = Math.toRadians(98);
        double a2 = Math.toRadians(108);
        float k = style == BOX ? 0.96f : 0.88f;
        return new float[] {
            (float) Math.cos(a1) * (rx * k + pad), (float) Math.sin(a1) * (ry * k + pad),
            (float) Math.cos(a2) * (rx * k + pad), (float) Math.sin(a2) * (ry * k + pad),
            tipX() - pad * 0.5f, tipY() + pad * 1.8f
        };
    }

    public int strokes() {
        return style == DOMAIN ? 26 : 0;
    }

    /** Three vertices of one emanating stroke triangle. */
    public float[] stroke(int index, float pad) {
        // Seeding per index keeps each stroke stable and independent of the others.
        Random random = new Random(seed * 31 + index);
        // Each stroke lies in its own sector, offset by up to 0.7 of the sector's width.
        double a = 2 * Math.PI * (index + random.nextFloat() * 0.7) / strokes();
        float cos = (float) Math.cos(a);
        float sin = (float) Math.sin(a);
        float spokeBase = 17f;
        float x0 = cos * (rx + spokeBase + pad);
        float y0 = sin * (ry + spokeBase + pad);
        float length = 7f + random.nextFloat() * 16f;
        float width = 0.9f + random.nextFloat() * 1.3f;
        // The two base points sit width to either side of the spoke, and the tip extends length
        // outward along it.
        return new float[] {
            x0 - sin * width, y0 + cos * width,
            x0 + sin * width, y0 - cos * width,
            x0 + cos * length, y0 + sin * length
        };
    }

    /**
     * The tip sits left of centre by 0.34 of rx.
     */
    public float tipX() {
        return -rx * 0.34f;
    }

    /**
     * The tip sits 12 units beyond ry.
     */
    public float tipY() {
        return ry + 12f;
    }
}
