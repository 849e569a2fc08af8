/*
 * Builds the per-frame geometry of an animated water bubble as a pure function of age. pieces
 * returns filled polygons as Burn.Piece values with per-vertex colours and a depth, sorted so
 * higher z comes first. glyph gives the matching offset and fade for each character of text inside
 * the bubble. Every random choice comes from the constructor seed, and the helpers that scatter
 * pieces each make a fresh Random, so the same seed and age always give the same frame. The bubble
 * drifts upward, wobbles less over time, starts popping at POP and finishes seven age units later,
 * before LIFE.
 */
package com.melriria.jjcchanting.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** An animated water bubble drawn around a chant's text: it wobbles, rises and finally pops. */
public final class Water {
    /** Total lifetime of the bubble, in age units. */
    public static final int LIFE = 84;

    /**
     * SIDES sets how many vertices approximate the surface; popping runs from age POP (70) to 77.
     */
    private static final int SIDES = 44, POP = 70;
    private static final float TAU = (float) (Math.PI * 2);

    /**
     * Plain RGB values; argb adds the alpha.
     */
    private static final int INK = rgb(10, 28, 58), SKIN = rgb(36, 104, 182),
            CLEAR = rgb(196, 236, 255), LIGHT = rgb(222, 248, 255), WHITE = rgb(255, 255, 255);

    private final float rx, ry, tipX, tipY;
    private final long seed;
    private final float[] phase = new float[8];

    public Water(BubbleShape shape, long seed) {
        // Radii are padded by 3 and ry is kept to at least 0.6 of rx. For example, shape radii 40
        // by 8 become 43 by 25.8.
        this.rx = shape.rx + 3f;
        this.ry = Math.max(shape.ry + 3f, rx * 0.6f);
        this.tipX = shape.tipX();
        this.tipY = shape.tipY();
        this.seed = seed;
        // Random phase offsets keep bubbles with different seeds from wobbling in step.
        Random rng = new Random(seed);
        for (int i = 0; i < phase.length; i++) phase[i] = rng.nextFloat() * TAU;
    }

    /** Upward drift of the whole bubble. */
    private float rise(float age) {
        // Linear drift: 13.44 units upward by age 84, since y grows downward.
        return age * 0.16f;
    }

    /** Popping progress from 0 to 1, starting at age POP. */
    private float popped(float age) {
        // Example: age 73.5 gives 0.5.
        return clamp((age - POP) / 7f);
    }

    /** Relative radius at an angle: a wobble that settles over time, plus a slow lasting ripple. */
    private float radius(float a, float age) {
        // damp is about 0.37 at age 9 and 0.05 at age 27, so the larger two- and three-lobe wobble
        // dies out and only a ripple of at most 0.03 is left.
        float damp = (float) Math.exp(-age / 9f);
        return 1f
                + damp * (0.07f * sin(2f * a + age * 0.9f + phase[0]) + 0.04f * sin(3f * a - age * 1.3f + phase[1]))
                + 0.018f * sin(4f * a + age * 0.35f + phase[2])
                + 0.012f * sin(5f * a - age * 0.5f + phase[3]);
    }

    /** {x, y} on the surface at angle {@code a}, scaled and then pushed outward by {@code grow}. */
    private float[] at(float a, float age, float scale, float grow) {
        float r = radius(a, age) * scale;
        // Because y grows downward, angles from 0 to π trace the lower half of the surface.
        return new float[]{cos(a) * (rx * r + grow), -rise(age) + sin(a) * (ry * r + grow)};
    }

    /** Offset and alpha {dx, dy, alpha} for a glyph at (x, y); glyphs scatter and fade when the bubble pops. */
    public float[] glyph(float x, float y, float age) {
        // dx varies with y and dy with x, so rows and columns sway differently.
        float dx = 0.55f * sin(y * 0.45f + age * 0.21f + phase[5]);
        float dy = 0.45f * sin(x * 0.33f + age * 0.17f + phase[6]) - rise(age);
        float pop = popped(age);
        if (pop <= 0f) return new float[]{dx, dy, 1f};
        // jitter is in [0,1) and differs between glyphs and between bubbles.
        float jitter = hash(x * 1.37f + y * 0.71f + (seed % 97));
        // Glyphs fly up quadratically; alpha starts fading at pop 0.25 and reaches 0 at 0.85, so
        // pop 0.55 gives alpha 0.5.
        return new float[]{
            dx + pop * (jitter - 0.5f) * 8f,
            dy - pop * pop * (10f + jitter * 8f),
            1f - clamp((pop - 0.25f) / 0.6f)
        };
    }

    public List<Burn.Piece> pieces(float age) {
        ArrayList<Burn.Piece> out = new ArrayList<>();
        float pop = popped(age);
        // The body fades out by pop 1/2.2, about 0.45, around age 73.2.
        float body = 1f - clamp(pop * 2.2f);
        chain(out, age, body);
        satellites(out, age);

        if (body > 0f) {
            // Translucent core, then a ring shading out to the skin.
            float hole = 0.8f;
            float[] innerPts = new float[SIDES * 2];
            int[] innerCols = new int[SIDES];
            for (int i = 0; i < SIDES; i++) {
                float[] p = at(TAU * i / SIDES, age, hole, 0f);
                innerPts[i * 2] = p[0];
                innerPts[i * 2 + 1] = p[1];
                innerCols[i] = argb(45f * body, CLEAR);
            }
            // z 2.4 puts the core behind the outline (-0.3) and the highlights (-0.5, -0.6).
            out.add(new Burn.Piece(innerPts, innerCols, argb(58f * body, CLEAR), 2.4f));
            for (int i = 0; i < SIDES; i++) {
                float a0 = TAU * i / SIDES, a1 = TAU * (i + 1) / SIDES;
                float[] p = at(a0, age, hole, 0f), q = at(a1, age, hole, 0f);
                float[] r = at(a1, age, 1f, 0f), s = at(a0, age, 1f, 0f);
                int inner = argb(45f * body, CLEAR), outer = argb(165f * body, SKIN);
                out.add(new Burn.Piece(new float[]{p[0], p[1], q[0], q[1], r[0], r[1], s[0], s[1]},
                        new int[]{inner, inner, outer, outer}, inner, 2.4f));
            }

            caustics(out, age, body);

            // Lower sheen, the outline, then the highlights on top.
            arc(out, age, 0.26f, 2.88f, 0.9f, 0.95f, LIGHT, 110f * body, true, 1.8f);
            ink(out, age, 0f, TAU, body, 0f);
            arc(out, age, 3.4f, 4.62f, 0.68f, 0.84f, WHITE, 235f * body, true, -0.5f);
            arc(out, age, 0.35f, 1.3f, 0.82f, 0.88f, WHITE, 100f * body, true, -0.5f);
            dot(out, -0.42f * rx, -rise(age) - 0.62f * ry, 1.2f, WHITE, 225f * body, -0.6f);
            dot(out, -0.27f * rx, -rise(age) - 0.72f * ry, 0.55f, WHITE, 200f * body, -0.6f);
        }
        if (pop > 0f) burst(out, age, pop);

        // Drop pieces with fewer than three points, then draw back to front.
        out.removeIf(p -> p.points().length < 6);
        // ArrayList.sort is stable, so pieces with equal z keep the order they were added in.
        out.sort((a, b) -> Float.compare(b.z(), a.z()));
        return out;
    }

    /** Five wavy light bands inside the body, broken by gaps and fading towards the rim. */
    private void caustics(List<Burn.Piece> out, float age, float body) {
        // Five bands are spaced 0.31·ry apart from -0.62·ry to +0.62·ry around the centre. Each
        // step adds a quad from the previous sample to the current one.
        float cy = -rise(age);
        for (int k = 0; k < 5; k++) {
            float base = cy - ry * 0.62f + k * ry * 0.31f;
            // pe starts at 2, outside the 0.8 limit, so the first sample of each band only seeds
            // px, py and pe.
            float px = 0f, py = 0f, pe = 2f;
            for (float x = -rx; x <= rx; x += 1.6f) {
                float y = base + 1.8f * sin(x * 0.23f + age * 0.11f + phase[k]) + sin(x * 0.57f - age * 0.19f + k * 2.1f);
                // e is the squared elliptical distance from the centre, ignoring the wobble; it is
                // 1 on the ellipse.
                float e = (x / rx) * (x / rx) + ((y - cy) / ry) * ((y - cy) / ry);
                // The gate falls to 0 wherever the sine drops below about -0.56, which breaks the
                // band into pieces.
                float gSeg = clamp(0.5f + 0.9f * sin(px * 0.41f + age * 0.07f + k * 1.9f));
                float gTip = clamp(0.5f + 0.9f * sin(x * 0.41f + age * 0.07f + k * 1.9f));
                if (e < 0.8f && pe < 0.8f && gSeg + gTip > 0.1f) {
                    // Example: pe 0.4 gives alpha 95·body·0.5·gSeg and half-width 0.425, so bands
                    // thin out and fade towards e = 0.8.
                    float aSeg = 95f * body * (1f - pe / 0.8f) * gSeg;
                    float aTip = 95f * body * (1f - e / 0.8f) * gTip;
                    float halfSeg = 0.2f + 0.45f * (1f - pe / 0.8f);
                    float halfTip = 0.2f + 0.45f * (1f - e / 0.8f);
                    out.add(new Burn.Piece(
                            new float[]{px, py - halfSeg, x, y - halfTip, x, y + halfTip, px, py + halfSeg},
                            new int[]{argb(aSeg, LIGHT), argb(aTip, LIGHT), argb(aTip, LIGHT), argb(aSeg, LIGHT)},
                            argb((aSeg + aTip) / 2f, LIGHT), 2f));
                }
                px = x;
                py = y;
                pe = e;
            }
        }
    }

    /** A band between two relative radii along the surface, optionally tapered at both ends. */
    private void arc(List<Burn.Piece> out, float age, float from, float to,
            float inner, float outer, int rgb, float alpha, boolean taper, float z) {
        int slices = 14;
        for (int i = 0; i < slices; i++) {
            float u0 = (float) i / slices, u1 = (float) (i + 1) / slices;
            float a0 = from + (to - from) * u0, a1 = from + (to - from) * u1;
            // With taper, e is 0 at both ends, so the band closes to the outer radius with zero
            // alpha there and is full width in the middle.
            float e0 = taper ? sin(u0 * 3.1416f) : 1f, e1 = taper ? sin(u1 * 3.1416f) : 1f;
            float ri0 = outer - (outer - inner) * e0, ri1 = outer - (outer - inner) * e1;
            float[] p = at(a0, age, outer, 0f), q = at(a1, age, outer, 0f);
            float[] r = at(a1, age, ri1, 0f), s = at(a0, age, ri0, 0f);
            // The square root keeps the band bright for longer before the ends fade it out.
            int mid0 = argb(alpha * (float) Math.sqrt(e0), rgb);
            int mid1 = argb(alpha * (float) Math.sqrt(e1), rgb);
            out.add(new Burn.Piece(
                    new float[]{p[0], p[1], q[0], q[1], r[0], r[1], s[0], s[1]},
                    new int[]{mid0, mid1, mid1, mid0}, mid0, z));
        }
    }

    /** The dark outline as quads outside the surface, varying in thickness; {@code grow} moves it outward. */
    private void ink(List<Burn.Piece> out, float age, float from, float to, float body, float grow) {
        // The segment count follows the angle covered, with at least two: a full circle gives 44.
        int arc = Math.max(2, (int) (SIDES * (to - from) / TAU));
        int ink = argb(255f * body, INK);
        for (int f = 0; f < arc; f++) {
            float a0 = from + (to - from) * f / arc;
            float a1 = from + (to - from) * (f + 1) / arc;
            // Thickness multipliers range from 0.6 to 1.4, with three thick spots around the ring.
            float g0 = 1f + 0.4f * sin(3f * a0 + phase[4]);
            float g1 = 1f + 0.4f * sin(3f * a1 + phase[4]);
            float mid = (a0 + a1) / 2f;
            // grow moves each quad along its mid angle, so burst fragments travel outward without
            // getting thicker.
            float shiftX = cos(mid) * grow, shiftY = sin(mid) * grow;
            float[] p = at(a0, age, 1f, 0f), q = at(a1, age, 1f, 0f);
            float[] r = at(a1, age, 1f, g1), s = at(a0, age, 1f, g0);
            out.add(new Burn.Piece(
                    new float[]{p[0] + shiftX, p[1] + shiftY, q[0] + shiftX, q[1] + shiftY,
                        r[0] + shiftX, r[1] + shiftY, s[0] + shiftX, s[1] + shiftY},
                    new int[]{ink, ink, ink, ink},
                    ink, -0.3f));
        }
    }

    /** Three small bubbles, growing in turn, on the way from the body to the tip. */
    private void chain(List<Burn.Piece> out, float age, float body) {
        // Bubbles sit at fixed fractions of the line from under the body to the tip. Bubble l
        // starts at age 1 + 1.5·l and grows over 4 units, so the third appears after age 4 and is
        // full size at 8.
        float[] t = {0.30f, 0.58f, 0.84f};
        float[] size = {3f, 2f, 1.25f};
        float startX = tipX * 0.3f, startY = -rise(age) + ry * 0.95f;
        for (int l = 0; l < t.length; l++) {
            float sendAt = age - 1f - l * 1.5f, sent = clamp(sendAt / 4f);
            if (sent <= 0f) continue;
            float x = startX + (tipX - startX) * t[l] + 0.6f * sin(age * 0.3f + t[l] * 5f);
            float y = startY + (tipY - startY) * t[l];
            small(out, x, y, size[l] * smooth(sent), body, 1f);
        }
    }

    /** Small bubbles rising past the sides of the body, in front of or behind it. */
    private void satellites(List<Burn.Piece> out, float age) {
        // The seeded Random is rebuilt on every call, and every draw for a satellite happens
        // before the skip checks, so each satellite keeps the same parameters in every frame.
        Random rng = new Random(seed * 13 + 5);
        float cy = -rise(age);
        for (int s = 0; s < 10; s++) {
            // Births are 6 units apart, from ages 4 to 8 for the first up to 58 to 62 for the
            // tenth.
            float birth = 4 + s * 6 + rng.nextFloat() * 4f;
            float dir = rng.nextBoolean() ? 1f : -1f;
            float x0 = dir * rx * (0.75f + rng.nextFloat() * 0.35f);
            float y0 = ry * (0.5f + rng.nextFloat() * 0.4f);
            float ease = 1f + rng.nextFloat() * 0.8f;
            float size = 0.7f + rng.nextFloat() * 1.6f;
            boolean front = rng.nextBoolean();
            float t = age - birth;
            if (t <= 0f || age > 80f) continue;
            float y = cy + y0 - t * ease;   // inherits the body's ascent and adds its own
            float glyphTop = cy - ry - 30f;
            float alpha = clamp(t / 3f) * clamp((y - glyphTop) / 8f);
            if (alpha <= 0f) continue;
            // z -0.6 is in front of everything in the body; 2.8 is behind its core.
            small(out, x0 + 1.6f * sin(t * 0.35f + s), y, size, alpha, front ? -0.6f : 2.8f);
        }
    }

    /** Outline fragments and droplets flying outward as the bubble pops. */
    private void burst(List<Burn.Piece> out, float age, float pop) {
        // appear goes from 1 to 0 over the pop, and fragments and droplets shrink and fade with
        // it.
        float appear = 1f - pop;
        if (appear <= 0f) return;
        // Seeded and rebuilt on each call, so fragments and droplets follow the same paths in
        // every frame.
        Random rng = new Random(seed * 3 + 11);
        for (int f = 0; f < 12; f++) {
            float a = TAU * f / 12f + rng.nextFloat() * 0.2f;
            ink(out, age, a, a + 0.3403392f, appear, pop * (6f + rng.nextFloat() * 4f));
        }
        float cy = -rise(age);
        for (int f = 0; f < 16; f++) {
            float a = TAU * f / 16f + rng.nextFloat() * 0.3f;
            float r = 1f + pop * (0.8f + rng.nextFloat() * 0.4f);
            float x = cos(a) * rx * r, y = cy + sin(a) * ry * r - pop * 6f;
            small(out, x, y, (0.5f + rng.nextFloat() * 0.9f) * appear, appear, rng.nextBoolean() ? -0.6f : 2.8f);
        }
    }

    /** A small bubble: dark rim, blue body and a white highlight. */
    private void small(List<Burn.Piece> out, float cx, float cy, float r, float alpha, float z) {
        // Within one small bubble the rim (z+0.02) is drawn first, then the body, then the
        // highlight.
        if (r < 0.3f || alpha <= 0f) return;
        out.add(solid(circle(cx, cy, r + 0.5f, 12), argb(230f * alpha, INK), z + 0.02f));
        float[] ring = circle(cx, cy, r, 12);
        int[] colors = new int[12];
        Arrays.fill(colors, argb(170f * alpha, SKIN));
        out.add(new Burn.Piece(ring, colors, argb(60f * alpha, CLEAR), z + 0.01f));
        out.add(solid(circle(cx - r * 0.38f, cy - r * 0.4f, Math.max(0.25f, r * 0.28f), 8),
                argb(235f * alpha, WHITE), z));
    }

    private void dot(List<Burn.Piece> out, float cx, float cy, float r, int rgb, float alpha, float z) {
        out.add(solid(circle(cx, cy, r, 10), argb(alpha, rgb), z));
    }

    /**
     * n vertices, the first at angle 0, going towards +y.
     */
    private static float[] circle(float cx, float cy, float r, int n) {
        float[] out = new float[n * 2];
        for (int i = 0; i < n; i++) {
            out[i * 2] = cx + cos(TAU * i / n) * r;
            out[i * 2 + 1] = cy + sin(TAU * i / n) * r;
        }
        return out;
    }

    private static Burn.Piece solid(float[] points, int color, float z) {
        int[] c = new int[points.length / 2];
        Arrays.fill(c, color);
        return new Burn.Piece(points, c, color, z);
    }

    /**
     * Alpha is clamped and truncated, so 300 gives 255 and -5 gives 0; a full alpha makes the
     * packed int negative, as ARGB packing expects.
     */
    private static int argb(float a, int rgb) {
        return ((int) Math.max(0f, Math.min(255f, a)) << 24) | rgb;
    }

    private static int rgb(int r, int g, int b) {
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Returns the fractional part of a scaled sine, a value in [0,1) that changes sharply with x.
     */
    private static float hash(float x) {
        float s = (float) Math.sin(x * 12.9898f);
        float v = s * 43758.5453f;
        return v - (float) Math.floor(v);
    }

    private static float sin(float x) {
        return (float) Math.sin(x);
    }

    private static float cos(float x) {
        return (float) Math.cos(x);
    }

    private static float clamp(float v) {
        return Math.max(0f, Math.min(1f, v));
    }

    /**
     * Smoothstep 3v²−2v³: 0.25 gives 0.15625 and 0.5 gives 0.5, with flat ends.
     */
    private static float smooth(float v) {
        v = clamp(v);
        return v * v * (3f - 2f * v);
    }
}
