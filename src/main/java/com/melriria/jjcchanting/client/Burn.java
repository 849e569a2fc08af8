package com.melriria.jjcchanting.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * A chant bubble burning away: a wave of fire spreads outward from the tail tip, charring the paper
 * in bands behind its edge, with tongues of flame along the edge and sparks and ash rising off it.
 */
public final class Burn {

    /** How long the burn plays. */
    public static final int LIFE = 76;

    /** Wave start, spread duration and horizontal stretch. */
    private static final float START = 6f, SPREAD = 50f, WIDE = 1.25f;

    /** Slab width in x. */
    private static final float SLAB = 2.2f;

    /** How many of the outermost bands are cut from the outer outline rather than the inner one. */
    private static final int EDGE_BANDS = 4;

    /** Depth bands, as multiples of the local burn depth. */
    private static final float[] STOPS = {0f, 0.9f, 2f, 3f, 4.5f, 6.5f, 9.5f, 13.5f, 18f, 24f};

    /** ARGB, one per band. The last is clear. */
    private static final int[] SHADES = {
            rgb(0xFF, 0xEE, 0xA8), rgb(0xFF, 0x92, 0x1E), rgb(0xBE, 0x32, 0x0C), rgb(0x38, 0x14, 0x0A),
            rgb(0x16, 0x0E, 0x0A), rgb(0x28, 0x18, 0x0E), rgb(0x70, 0x3E, 0x1B), rgb(0xC0, 0x8E, 0x54),
            rgb(0xEA, 0xCE, 0x9C), 0
    };

    /** Gradient stops for the tongues, index 0 at the root. */
    private static final float[] FLAME_AT = {0f, 0.15f, 0.4f, 0.65f, 0.85f, 1f};
    private static final int[] FLAME = {
            argb(245, 255, 246, 204), argb(240, 255, 210, 86), argb(220, 255, 128, 22),
            argb(165, 236, 64, 12), argb(80, 170, 32, 8), argb(0, 110, 18, 4)
    };
    private static final float[] CORE_AT = {0f, 0.5f, 1f};
    private static final int[] CORE = {argb(240, 255, 255, 240), argb(170, 255, 236, 150), argb(0, 255, 190, 80)};

    private static final int INK = argb(255, 0, 0, 0);
    private static final int SINGED = rgb(96, 54, 24);
    private static final int GLOWING = rgb(255, 128, 24);

    private final BubbleShape shape;
    private final float[][] outers;
    private final float[][] inners;
    private final float minX, maxX, reach;
    private final float[] phase = new float[4];
    private final long seed;

    public Burn(BubbleShape shape, long seed) {
        this.shape = shape;
        this.seed = seed;
        this.outers = new float[][]{shape.rim(1.5f), shape.tail(1.5f)};
        this.inners = new float[][]{shape.rim(0f), shape.tail(0f)};

        Random r = new Random(seed);
        for (int i = 0; i < phase.length; i++) phase[i] = r.nextFloat() * 6.283f;

        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE, reach = 0f;
        for (float[] o : outers) for (int i = 0; i < o.length; i += 2) {
            min = Math.min(min, o[i]);
            max = Math.max(max, o[i]);
            float dx = (o[i] - shape.tipX()) / WIDE;
            // The wave is centred 4 px below the tip. front and depth use the same centre, so
            // reach measures the same ellipse.
            float dy = (shape.tipY() + 4f) - o[i + 1];
            reach = Math.max(reach, (float) Math.sqrt(dx * dx + dy * dy));
        }
        this.minX = min;
        this.maxX = max;
        // How far the wave must travel before it has passed every point of the outline, plus a margin.
        this.reach = reach + 28f;
    }

    /** Wave pixel radius at age a. */
    public float radius(float a) {
        // f runs 0..1 from age START to START + SPREAD. The blend eases in, so at f = 0.5 the
        // radius is 0.15 + 0.7 * 0.308, about 0.37 of reach. At f = 1 it is the full reach.
        float f = clamp((a - START) / SPREAD);
        return reach * (0.3f * f + 0.7f * (float) Math.pow(f, 1.7f));
    }

    /**
     * The wave's leading edge, as a screen-space y, at column x.
     *
     * Elliptical in x. The jagged sine is scaled by how far inside the wave this column is, so the
     * edge is smooth where the wave only just reaches.
     */
    public float front(float x, float age) {
        float r = radius(age);
        float dx = (x - shape.tipX()) / WIDE;
        // This is the upper half of the ellipse, since y grows downward. Columns outside the
        // radius get the centre height instead of NaN.
        float base = shape.tipY() + 4f - (float) Math.sqrt(Math.max(0f, r * r - dx * dx));

        // This is zero where the column is at or beyond the radius. It is full only once r >= 16
        // and the column is 7 px inside.
        float inside = Math.min(1f, r / 16f) * smooth((r - Math.abs(dx)) / 7f);
        float ruff = 2.8f * sin(x * 0.21f + phase[0] + age * 0.09f)
                + 1.6f * sin(x * 0.53f + phase[1] - age * 0.17f)
                + 0.9f * sin(x * 1.13f + phase[2] + age * 0.41f);

        return base - ruff * inside;
    }

    /** How deep a column is burning: 1 where the wave is wide, 0 where it is shallow. */
    private float depth(float x, float age) {
        float r = radius(age);
        float dx = (x - shape.tipX()) / WIDE;
        // This is 1 once r >= 14 and the column is at least 9 px inside the radius. It falls
        // smoothly to 0 at the wave's side edge.
        return Math.min(1f, r / 14f) * smooth((r - Math.abs(dx)) / 9f);
    }

    /**
     * What is left of the original glyphs at a column. -1 means nothing is left; then glowing,
     * then singed, and 0 for untouched.
     */
    public int glyph(float x, float bottom, float age) {
        float f = front(x, age);
        // Measured from the glyph bottom down to the front. Within 2.5 px the glyph is gone, to
        // 5.5 it glows, and to 11 it is singed. For example, a front 4 px below gives GLOWING.
        if (f - bottom < 2.5f) return -1;
        if (f - bottom < 5.5f) return GLOWING;
        if (f - bottom < 11f) return SINGED;
        return 0x00000000;
    }

    /** Everything to draw at this age: the charred paper, the flames and the debris. */
    public List<Piece> pieces(float age) {
        ArrayList<Piece> out = new ArrayList<>();

        // The paper yellows slightly as the burn goes on.
        float heat = clamp((age - START + 6f) / 24f);
        int paper = rgb(0xFF, (int) (0xFF - 9 * heat), (int) (0xFF - 30 * heat));

        // The outline is cut into thin vertical slabs, each with its own straight piece of the front.
        int slabs = (int) Math.ceil((maxX - minX) / SLAB);
        for (int s = 0; s < slabs; s++) {
            float x0 = minX + s * SLAB, x1 = x0 + SLAB;
            float f0 = front(x0, age), f1 = front(x1, age);
            float k0 = depth(x0, age), k1 = depth(x1, age);

            for (int part = 0; part < 2; part++) {
                // The first clip keeps x >= x0 and the second keeps x <= x1, leaving just this
                // slab of the outline.
                float[] u = clip(clip(outers[part], 1, 0, x0), -1, 0, -x1);
                float[] v = clip(clip(inners[part], 1, 0, x0), -1, 0, -x1);
                if (u.length >= 6) {
                    // The outline left above the front, with its shadow.
                    float[] body = above(u, x0, x1, f0, f1);
                    // The shadow is the body with its front raised by 6 * depth, offset by (2, 2).
                    // Pieces use z 3 for shadow, 2 for body, 1.5 for bands and -1 for fire and
                    // debris.
                    out.add(solid(shift(above(u, x0, x1, f0 - 6 * k0, f1 - 6 * k1), 2, 2), argb(64, 0, 0, 0), 3));
                    out.add(solid(body, INK, 2));
                }

                // Bands from the leading edge inward.
                for (int b = 0; b < STOPS.length; b++) {
                    // The first EDGE_BANDS bands are cut from the outlines built with 1.5f. The
                    // deeper ones use those built with 0f.
                    float[] src = b < EDGE_BANDS ? u : v;
                    if (src.length < 6) continue;
                    float near = STOPS[b];
                    boolean last = b + 1 == STOPS.length;
                    // The last band has no far stop, so it reaches to the far end of the outline
                    // whatever the depth.
                    float far0 = last ? 9999 : STOPS[b + 1] * k0;
                    float far1 = last ? 9999 : STOPS[b + 1] * k1;
                    float[] band = band(src, x0, x1, f0, f1, near * k0, far0, near * k1, far1);
                    if (band.length < 6) continue;

                    int[] cols = new int[band.length / 2];
                    for (int i = 0; i < cols.length; i++)
                        cols[i] = paperColor(band[i << 1], band[(i << 1) + 1], x0, f0, f1, k0, k1, age, paper);
                    float[] c = centroid(band);
                    out.add(new Piece(band, cols,
                            paperColor(c[0], c[1], x0, f0, f1, k0, k1, age, paper), 1.5f));
                }
            }
        }

        fire(out, age);
        debris(out, age);

        // Drops anything clipping left with fewer than three vertices.
        out.removeIf(pc -> pc.points().length < 6);
        return out;
    }

    /** What this spot of paper looks like, given how far behind the front it is. */
    private int paperColor(float x, float y, float x0, float f0, float f1, float k0, float k1, float age, int paper) {
        // Distance behind the front at this point, in units of the local burn depth.
        float t = (x - x0) / SLAB;
        float fEdge = f0 + (f1 - f0) * t;
        float kk = k0 + (k1 - k0) * t;
        // The floor on kk avoids dividing by zero where the column has no depth yet. Such points
        // land past the last stop and return plain paper.
        float depth = (fEdge - y) / Math.max(kk, 1e-3f);
        if (depth >= STOPS[STOPS.length - 1]) return paper;

        int i = 0;
        while (i < STOPS.length - 2 && depth > STOPS[i + 1]) i++;
        float f = clamp((depth - STOPS[i]) / (STOPS[i + 1] - STOPS[i]));

        // The last shade is clear, so the paper stock is blended to instead.
        int to = i + 1 == STOPS.length - 1 ? paper : SHADES[i + 1];
        int c = mix(SHADES[i], to, f);

        // A flickering deep red in the bands nearest the flame.
        if (depth < 3f) {
            float shimmer = 0.78f + 0.22f * sin(x * 1.7f + age * 0.9f) * sin(x * 0.63f - age * 0.55f)
                    + 0.1f * sin(age * 2.3f + x);
            c = mix(rgb(0x78, 0x18, 0x06), c, clamp(shimmer));
        }
        return c;
    }

    private void fire(List<Piece> out, float age) {
        // There are no flames before the wave starts.
        if (age < START) return;
        float r = radius(age);

        float strength = Math.min(1f, r / 10f);
        // A separate fixed seed so the tongue layout does not depend on the debris stream.
        Random rr = new Random(seed * 7 + 3);
        List<Piece> flames = new ArrayList<>();
        List<Piece> embers = new ArrayList<>();

        // Tongues across the whole width of the outline, at a jittered stride.
        int k = 0;
        for (; ; k++) {
            float bx = minX + 1 + k * 3.3f + rr.nextFloat() * 1.6f;
            float ht = rr.nextFloat(), at = rr.nextFloat();
            float life = 8f + rr.nextFloat() * 6f;
            float off = rr.nextFloat() * 40f;
            boolean twin = rr.nextFloat() < 0.55f;
            // All five random values are drawn before any break or continue, so every tongue index
            // keeps the same numbers every frame and skipping one never shifts the layout of the
            // rest.
            if (bx > maxX) break;

            float edge = front(bx, age);
            // The root lies beyond the wave's horizontal reach, less a 1.5 px margin.
            if (Math.abs((bx - shape.tipX()) / WIDE) > r - 1.5f) continue;
            // The root must sit just above the front and inside an outline.
            if (!inside(bx, edge - 1.2f)) continue;

            // Shorter where the front is close to the top of the outline.
            float depth = smooth((edge - top(bx)) / 7f);
            float flicker = (0.66f + 0.34f * sin(age * 0.83f + k * 2.3f))
                    * (0.85f + 0.15f * sin(age * 2.9f + k * 1.1f));
            float height = (6f + 17f * ht * ht) * strength * depth * (0.5f + 0.5f * depth(bx, age)) * flicker;
            if (height < 1f) continue;
            float width = 3f + 2.5f * at + height * 0.2f;
            float lean = 0.5f * sin(age * 0.13f + k * 0.7f);

            tongue(flames, bx, edge + 0.8f, width, height, age, k, lean, FLAME_AT, FLAME, 1f);

            // A second, smaller tongue beside some of them.
            if (twin) {
                tongue(flames, bx + (at - 0.5f) * 2.4f, edge + 0.8f, width * 0.7f, height * 0.72f,
                        age * 1.13f, k + 17, lean, FLAME_AT, FLAME, 0.9f);
            }
            tongue(flames, bx, edge + 0.6f, width * 0.42f, height * 0.5f, age, k, lean, CORE_AT, CORE, 1f);

            // A wisp breaking off the tip, rising and fading over its period.
            float t = (age + off) % life;
            float left = (1f - t / life);
            if (height > 4f) {
                float tipX = bx + bend(0.85f, age, k) + lean * height * 0.07f;
                // Rises faster as it goes.
                float rise = t * (0.8f + 0.05f * t);
                tongue(embers, tipX, edge - height * 0.78f - rise,
                        width * 0.4f * left, height * 0.32f * left, age, k + 31, lean, FLAME_AT, FLAME, left);
            }
        }
        // All tongues are added before any wisps, so wisps come later in the list.
        out.addAll(flames);
        out.addAll(embers);
    }

    /** How far a flame's centre line sways at height u. The root stays put; the tip moves most. */
    private static float bend(float u, float now, int k) {
        // The u^1.15 factor is 0 at u = 0, which pins the root.
        return (float) Math.pow(u, 1.15f)
                * (1.7f * sin(u * 3.1f - now * 0.95f + k * 1.3f) + 0.8f * sin(u * 6.8f - now * 1.85f + k * 2.1f));
    }

    private static void tongue(List<Piece> out, float x, float y, float w, float h, float now, int k,
                               float lean, float[] at, int[] cols, float a) {
        // Tongues too small to see are skipped.
        if (h < 0.5f || w < 0.3f) return;
        int segs = 9;
        float[] l = new float[segs + 1], r = new float[segs + 1], c = new float[segs + 1], cy = new float[segs + 1];
        int[] cc = new int[segs + 1], cs = new int[segs + 1];
        for (int s = 0; s <= segs; s++) {
            float u = (float) s / segs;
            // Stays wide across most of its length and closes at the tip.
            float half = w / 2 * (float) Math.pow(1 - u, 0.65f) * (0.8f + 0.35f * sin((float) Math.PI * Math.min(1, u * 1.4f)));
            c[s] = x + bend(u, now, k) + lean * u * h * 0.08f;
            l[s] = c[s] - half;
            r[s] = c[s] + half;
            cy[s] = y - h * u;
            cc[s] = fade(gradient(at, cols, u), a);
            // The outer edge takes the colour from 0.2 further up the gradient at a fifth of the
            // alpha, so the sides fade out.
            cs[s] = fade(gradient(at, cols, Math.min(1, u + 0.2f)), a * 0.2f);
        }
        for (int s = 0; s < segs; s++) {
            // Two quads per segment, left and right of the centre line. The centre carries the
            // full colour and the outer edge the faint one.
            out.add(quad(l[s], cy[s], cs[s], c[s], cy[s], cc[s], c[s + 1], cy[s + 1], cc[s + 1], l[s + 1], cy[s + 1], cs[s + 1]));
            out.add(quad(c[s], cy[s], cc[s], r[s], cy[s], cs[s], r[s + 1], cy[s + 1], cs[s + 1], c[s + 1], cy[s + 1], cc[s + 1]));
        }
    }

    /** Sparks and ash rising off the front. */
    private void debris(List<Piece> out, float age) {
        Random r = new Random(seed * 13 + 5);
        // The seed is fixed, so each particle is born at the same age and place on every frame.
        // Each pass draws five values before the age check, which keeps later particles stable
        // whether or not earlier ones are drawn.
        for (int i = 0; i < 52; i++) {
            // Two of every three are sparks, the rest ash.
            boolean spark = (i % 3) != 1;
            // Birth ages run from 8 to 8 + 0.95 * SPREAD, about 55.5.
            float birth = 8f + r.nextFloat() * SPREAD * 0.95f;
            float x0 = r.nextFloat() * 2 - 1, size = spark ? 1.4f + r.nextFloat() * 1.4f : 1.4f + r.nextFloat() * 1.8f;
            float tw = (r.nextFloat() - 0.5f) * 0.5f;
            float drift = (r.nextFloat() - 0.4f) * 0.35f;
            float life = spark ? 12f + r.nextFloat() * 6f : 30f;

            float t = age - birth;
            if (t < 0 || t > life) continue;
            // Scatter across the wave's width at the moment of birth.
            float wx = shape.tipX() + x0 * Math.min(radius(birth) * WIDE, maxX - minX);
            float wy = front(wx, birth);
            // Particles born outside both outlines are dropped.
            if (!inside(wx, wy - 1)) continue;

            float fade = 1f - t / life;
            float x, y;
            if (spark) {
                // A streak along the direction of motion, bright at the head.
                x = wx + sin(t * 0.5f + i) * 1.4f + t * drift;
                y = wy - t * 1.8f - t * t * 0.02f;   // rising
                float vx = 0.7f * (float) Math.cos(t * 0.5f + i) + drift;
                float vy = -(1.8f + 0.04f * t);
                float len = (float) Math.sqrt(vx * vx + vy * vy);
                float bx = vx / len * size, by = vy / len * size;
                // Perpendicular to the unit direction, so the streak is 0.64 px wide whatever its
                // length.
                float px = -by / size * 0.32f, py = bx / size * 0.32f;
                int hot = argb((int) (255 * fade), 255, 238, 160);
                int cool = argb(0, 255, 110, 20);
                out.add(quad(x + px, y + py, hot, x - px, y - py, hot,
                        x - px - bx, y - py - by, cool, x + px - bx, y + py - by, cool));
            } else {
                x = wx + sin(t * 0.27f + i) * 2.6f + t * drift;
                y = wy - t * 0.7f - t * t * 0.008f;   // rising
                float squash = 0.35f + 0.65f * Math.abs((float) Math.cos(t * 0.4f + i));
                float ssize = size * (1f - 0.4f * t / life);   // shrinking as it rises
                // Seeded per particle, so each flake keeps the same jagged outline across frames.
                // This local shadows the shape field.
                Random shape = new Random(i * 977L);
                float[] pts = new float[10];
                for (int j = 0; j < 5; j++) {
                    double ang = t * tw + i + Math.PI * 2 * j / 5 + (shape.nextFloat() - 0.5f) * 0.7f;
                    float rad = ssize * (0.6f + shape.nextFloat() * 0.6f);
                    pts[j * 2] = x + (float) Math.cos(ang) * rad;
                    pts[j * 2 + 1] = y + (float) Math.sin(ang) * rad * squash;
                }
                // Cools from orange to grey as it rises.
                int a = (int) (230 * fade);
                // Turns fully grey 9 ticks after birth, while alpha fades over the whole life.
                int c = mix(argb(a, 0xFF, 0x78, 0x1C), argb(a, 0x4A, 0x44, 0x40), clamp(t / 9f));
                int[] cs = new int[5];
                Arrays.fill(cs, c);
                out.add(new Piece(pts, cs, argb(a, 0x26, 0x23, 0x21), -1));
            }
        }
    }

    /** A quad with a colour at every corner. */
    private static Piece quad(float lx, float ly, int a, float bx, float by, int b,
                              float cx, float cy, int c, float dx, float dy, int d) {
        // The centre colour is the average of the four corners.
        return new Piece(new float[]{lx, ly, bx, by, cx, cy, dx, dy}, new int[]{a, b, c, d},
                mix(mix(a, b, 0.5f), mix(c, d, 0.5f), 0.5f), -1);
    }

    private static Piece solid(float[] pts, int color, float z) {
        int[] cols = new int[pts.length / 2];
        Arrays.fill(cols, color);
        return new Piece(pts, cols, color, z);
    }

    /** The top of the outer rim at a column, as a screen-space y. */
    private float top(float x) {
        float best = Float.MAX_VALUE;
        float[] c = outers[0];
        int n = c.length / 2;
        for (int i = 0, j = n - 1; i < n; j = i++) {
            float jx = c[i * 2], jy = c[i * 2 + 1], kx = c[j * 2], ky = c[j * 2 + 1];
            // Only edges that straddle x count, so kx - jx is never zero here. The smallest
            // crossing y is the topmost.
            if ((jx > x) != (kx > x)) {
                best = Math.min(best, jy + (ky - jy) * ((x - jx) / (kx - jx)));
            }
        }
        return best;
    }

    private boolean inside(float x, float y) {
        for (float[] o : outers) if (contains(o, x, y)) return true;
        return false;
    }

    /** The part of a polygon above the line through (x0,f0)-(x1,f1), in screen space where y grows downward. */
    private static float[] above(float[] pts, float x0, float x1, float f0, float f1) {
        // x1 - x0 is one SLAB wide here, so the slope is always finite.
        float s = (f1 - f0) / (x1 - x0);
        // y <= f0 + s*(x - x0)   <=>   s*x - y >= s*x0 - f0
        return clip(pts, s, -1, s * x0 - f0);
    }

    /**
     * The part of a polygon between two lines parallel to the front: above the near line and below
     * the far one. Empty when the band is too thin at both ends.
     */
    private static float[] band(float[] pts, float x0, float x1, float f0, float f1,
                                float near0, float far0, float near1, float far1) {
        // Returns an empty polygon when the band is under 0.05 px at both slab ends.
        if (far0 - near0 < 0.05f && far1 - near1 < 0.05f) return new float[0];
        float[] t = above(pts, x0, x1, f0 - near0, f1 - near1);
        float s = (f1 - far1 - f0 + far0) / (x1 - x0);
        // y >= f0 - far0 + s*(x - x0)   <=>   -s*x + y >= -(s*x0 - f0 + far0)
        return clip(t, -s, 1, -(s * x0 - f0 + far0));
    }

    /** Sutherland-Hodgman against the half-plane nx*x + ny*y >= d. */
    public static float[] clip(float[] pts, float nx, float ny, float d) {
        ArrayList<Float> out = new ArrayList<>();
        int n = pts.length / 2;
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            float ax = pts[i * 2], ay = pts[i * 2 + 1];
            float bx = pts[j * 2], by = pts[j * 2 + 1];
            float da = ax * nx + ay * ny - d, db = bx * nx + by * ny - d;
            if (da >= 0) {
                out.add(ax);
                out.add(ay);
            }
            if ((da >= 0) != (db >= 0)) {
                float t = da / (da - db);
                out.add(ax + (bx - ax) * t);
                out.add(ay + (by - ay) * t);
            }
        }
        float[] r = new float[out.size()];
        for (int i = 0; i < r.length; i++) r[i] = out.get(i);
        return r;
    }

    public static float[] centroid(float[] pts) {
        int n = pts.length / 2;
        float x = 0, y = 0;
        for (int i = 0; i < n; i++) {
            // Each coordinate is divided as it is added. Empty input gives (0, 0).
            x += pts[i * 2] / n;
            y += pts[i * 2 + 1] / n;
        }
        return new float[]{x, y};
    }

    private static boolean contains(float[] pts, float x, float y) {
        boolean in = false;
        int n = pts.length / 2;
        for (int i = 0, j = n - 1; i < n; j = i++) {
            float xi = pts[i * 2], yi = pts[i * 2 + 1], xj = pts[j * 2], yj = pts[j * 2 + 1];
            // Even-odd crossing test. A point inside either outline counts as inside.
            if (((yi > y) != (yj > y)) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) in = !in;
        }
        return in;
    }

    private static float[] shift(float[] pts, float dx, float dy) {
        float[] r = pts.clone();
        for (int i = 0; i < r.length; i += 2) {
            r[i] += dx;
            r[i + 1] += dy;
        }
        return r;
    }

    private static int gradient(float[] at, int[] cols, float u) {
        int i = 0;
        while (i < at.length - 2 && u > at[i + 1]) i++;
        // The index is capped so that i + 1 stays in range. u beyond the last stop clamps to the
        // last colour.
        return mix(cols[i], cols[i + 1], clamp((u - at[i]) / (at[i + 1] - at[i])));
    }

    private static int fade(int color, float a) {
        // Scales only the alpha, keeping the colour channels as they are.
        return ((int) ((color >>> 24) * clamp(a)) << 24) | (color & 0x00FFFFFF);
    }

    private static int mix(int a, int b, float t) {
        // Each channel is interpolated linearly and truncated. t is expected in 0..1.
        int aa = (int) ((a >>> 24) + ((b >>> 24) - (a >>> 24)) * t);
        int rr = (int) (((a >> 16) & 255) + (((b >> 16) & 255) - ((a >> 16) & 255)) * t);
        int gg = (int) (((a >> 8) & 255) + (((b >> 8) & 255) - ((a >> 8) & 255)) * t);
        int bb = (int) ((a & 255) + ((b & 255) - (a & 255)) * t);
        return (aa << 24) | (rr << 16) | (gg << 8) | bb;
    }

    private static int rgb(int r, int g, int b) { return argb(255, r, g, b); }

    private static int argb(int a, int r, int g, int b) {
        // Components are not masked, so each must already be in 0..255.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static float sin(float x) { return (float) Math.sin(x); }

    private static float clamp(float x) { return Math.max(0f, Math.min(1f, x)); }

    private static float smooth(float x) {
        float t = clamp(x);
        // The smoothstep curve is flat at both ends. For example, 0.5 gives 0.5 and 0.25 gives
        // about 0.156.
        return t * t * (3f - 2f * t);
    }

    /** One renderable item: a polygon, a colour per vertex, a centre colour and a depth value. */
    public record Piece(float[] points, int[] colors, int center, float z) { }

}
