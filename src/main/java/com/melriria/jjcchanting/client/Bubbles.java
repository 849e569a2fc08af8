/*
 * Keeps up to three timed speech bubbles per entity id on the client and draws them each frame
 * after entities are rendered. add wraps and measures the text, builds a BubbleShape, marks older
 * bubbles as pushed and puts the new one at the front of that entity's list. render drops expired
 * bubbles and vanished entities, spawns burn sparks, and stacks the bubbles upward with eased
 * slides and fading. draw applies pop-in, shake, tilt and per-effect motion, then either hands off
 * to the water or burn renderers or fills the outline layers and calls text. All state lives in
 * one static map, which logout clears.
 */
package com.melriria.jjcchanting.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/** Comic speech bubbles over a chanter: compact pop-in balloons that stack upward. */
@Mod.EventBusSubscriber(modid = "jjcchanting", value = Dist.CLIENT)
public final class Bubbles {
    /**
     * Packed light value passed with every vertex and glyph this class emits.
     */
    private static final int LIGHT = 0xF000F0;
    /**
     * Vertical step between wrapped lines; a bubble's inner height is lines * 11 - 2, so three
     * lines give 31.
     */
    private static final int LINE_HEIGHT = 11;

    /**
     * Effect codes.
     */
    private static final int GIBBERISH = 1;
    private static final int SLICE = 2;
    private static final int SHADOW = 3;
    private static final int BURN = 4;
    private static final int WARP = 5;
    private static final int WATER = 6;
    /**
     * Pool that GIBBERISH draws replacement characters from; spaces are never replaced, so word
     * breaks survive the scramble.
     */
    private static final String NOISE = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!?#%&*";
    private static final Style SPEECH_FONT = Style.f_131099_.m_131150_(
            new ResourceLocation("jjcchanting", "speech"));
    private static final Style SHOUT_FONT = Style.f_131099_.m_131150_(
            new ResourceLocation("jjcchanting", "shout"));
    /**
     * Entity id to its bubbles, newest at index 0 and never more than three; only add inserts, and
     * only render and logout remove.
     */
    private static final Map<Integer, List<Bubble>> BUBBLES = new HashMap<>();

    private Bubbles() {}

    /**
     * Shout and domain bubbles are loud: they get the shout font.
     */
    private static boolean loud(int style) {
        // Style is compared against BubbleShape constants; any other value counts as ordinary
        // speech.
        return style == BubbleShape.SHOUT || style == BubbleShape.DOMAIN;
    }

    /**
     * One shown message: its wrapped lines, chosen font style, outline shape, the world tick it
     * was added and its effect code (0 means none).
     */
    private static final class Bubble {
        final List<String> lines;
        final Style font;
        final BubbleShape shape;
        final long start;
        final int effect;
        final Burn burn;
        final Water water;
        /**
         * -1 while this is the newest bubble; add sets it once to the tick a newer bubble arrived,
         * which starts its upward slide.
         */
        long pushed = -1;
        /**
         * Last tick a burn particle was spawned, so several frames within one tick spawn only one
         * spark.
         */
        long spark;

        Bubble(List<String> lines, Style font,
                BubbleShape shape, long start, int effect, long seed) {
            this.lines = lines;
            this.font = font;
            this.shape = shape;
            this.start = start;
            this.effect = effect;
            // Only the matching effect gets a Burn or Water helper; the other stays null and is
            // only used on its effect's branch.
            this.burn = effect == BURN ? new Burn(shape, seed) : null;
            this.water = effect == WATER ? new Water(shape, seed) : null;
        }

        /**
         * Lifetime in ticks, compared in render against time - start: WATER and BURN use their
         * classes' LIFE, SLICE 45, loud bubbles 80 and the rest 60.
         */
        int life() {
            if (effect == WATER) {
                return Water.LIFE;
            }
            if (effect == BURN) {
                return Burn.LIFE;
            }
            if (effect == SLICE) {
                return 45;
            }
            return Bubbles.loud(shape.style) ? 80 : 60;
        }
    }

    public static void add(int entity, String text, int style, int effect) {
        Minecraft client = Minecraft.m_91087_();
        // Nothing to place without a loaded level; the call is dropped, not queued.
        if (client.f_91073_ == null) {
            return;
        }
        Font font = client.f_91062_;
        Style look = loud(style) ? SHOUT_FONT : SPEECH_FONT;
        // Base wrap width by style, then widened so the widest single word plus one fits; a word
        // measuring 57 in a plain bubble raises 44 to 58, so no word has to be broken.
        int wrap = style == BubbleShape.DOMAIN ? 64 : (loud(style) ? 50 : 44);
        for (String word : text.split(" ")) {
            wrap = Math.max(wrap, font.m_92852_(Component.m_237113_(word).m_130948_(look)) + 1);
        }
        // Wrapped lines are trimmed so leading or trailing spaces at a break don't shift
        // centering.
        List<String> lines = font.m_92865_().m_92432_(text, wrap, look)
                .stream().map(line -> line.getString().trim()).toList();
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, font.m_92852_(Component.m_237113_(line).m_130948_(look)));
        }
        long now = client.f_91073_.m_46467_();
        // Seed mixes entity, text hash and tick, so the same text from the same entity on the same
        // tick gives the same shape and effect pieces.
        long seed = entity * 31L + text.hashCode() + now;
        BubbleShape shape = new BubbleShape(width, lines.size() * LINE_HEIGHT - 2, style, seed);
        List<Bubble> stack = BUBBLES.computeIfAbsent(entity, key -> new ArrayList<>());
        // Only bubbles not yet pushed get the current tick; already-sliding bubbles keep their
        // start so the slide doesn't restart.
        for (Bubble old : stack) {
            if (old.pushed < 0) {
                old.pushed = now;
            }
        }
        stack.add(0, new Bubble(lines, look, shape, now, effect, seed));
        // The oldest bubbles at the tail are dropped once a fourth arrives.
        while (stack.size() > 3) {
            stack.remove(stack.size() - 1);
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Only the entities stage draws, and an empty map skips all work.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || BUBBLES.isEmpty()) {
            return;
        }
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91073_ == null) {
            return;
        }
        Camera camera = event.getCamera();
        Vec3 eye = camera.m_90583_();
        float partial = event.getPartialTick();
        long tick = client.f_91073_.m_46467_();
        // Fractional tick used for every age, so animation is smooth between game ticks.
        float time = tick + partial;
        MultiBufferSource.BufferSource buffers = client.m_91269_().m_110104_();

        var iterator = BUBBLES.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            List<Bubble> stack = entry.getValue();
            Entity entity = client.f_91073_.m_6815_(entry.getKey());
            // Expiry runs before the empty check, so an entity whose last bubble just expired
            // loses its map entry this frame.
            stack.removeIf(bubble -> time - bubble.start > bubble.life());
            if (entity == null || stack.isEmpty()) {
                // Removal through the iterator keeps the map walk valid; entries for entities no
                // longer found in the level are dropped with their bubbles.
                iterator.remove();
                continue;
            }
            Vec3 at = entity.m_20318_(partial);
            for (Bubble bubble : stack) {
                // Sparks come every second tick while a burn bubble's age is between 8 and 58
                // inclusive; the spark field stops repeats when several frames share a tick.
                if (bubble.effect == BURN && bubble.spark != tick && tick % 2 == 0
                        && !(time - bubble.start < 8) && !(time - bubble.start > 58)) {
                    bubble.spark = tick;
                    // Sparks rise from 0.9 above the entity height, jittered up to half a block
                    // sideways and 0.6 upward.
                    double y = at.f_82480_ + entity.m_20206_() + 0.9;
                    client.f_91073_.m_7106_(ParticleTypes.f_123762_,
                            at.f_82479_ + (Math.random() - 0.5), y + Math.random() * 0.6,
                            at.f_82481_ + (Math.random() - 0.5), 0, 0.03, 0);
                }
            }
            // Bubbles are not drawn over the camera's own entity unless m_90594_ reports true;
            // sparks above were already spawned for it.
            if (entity == camera.m_90592_() && !camera.m_90594_()) {
                continue;
            }
            // Size factor from at.m_82554_(eye) divided by 14, clamped to 1..2.2; 21 gives 1.5, 7
            // is raised to 1.0 and 40 capped at 2.2.
            float reach = (float) Math.max(1.0, Math.min(2.2, at.m_82554_(eye) / 14.0));
            PoseStack pose = event.getPoseStack();
            pose.m_85836_();
            // Positions are taken relative to the camera eye, starting half a block above the
            // entity's height.
            pose.m_85837_(at.f_82479_ - eye.f_82479_,
                    at.f_82480_ - eye.f_82480_ + entity.m_20206_() + 0.5,
                    at.f_82481_ - eye.f_82481_);
            pose.m_252781_(camera.m_253121_());
            float lift = 0;
            // lift sums each earlier bubble's height plus 6, so bubble i sits above all newer ones
            // once its slide finishes.
            for (int i = 0; i < stack.size(); i++) {
                Bubble bubble = stack.get(i);
                // slide eases 0 to 1 over 5 ticks after pushed, so an older bubble glides up from
                // where the new one now sits.
                float slide = bubble.pushed < 0 ? 0
                        : ease(Math.min(1, (time - bubble.pushed) / 5.0f));
                pose.m_85836_();
                draw(client.f_91062_, pose, buffers, bubble, time - bubble.start, reach,
                        -lift * slide, i == 0 ? 1 : i == 1 ? 0.75f : 0.45f);
                pose.m_85849_();
                lift += bubble.shape.height() + 6;
            }
            pose.m_85849_();
        }
        // All buffered geometry and text from every stack is flushed once at the end.
        buffers.m_109911_();
    }

    /**
     * Cubic ease-out: 0 maps to 0, 1 to 1, and 0.5 to 0.875, fast at first and settling at the
     * end.
     */
    private static float ease(float x) {
        return 1 - (1 - x) * (1 - x) * (1 - x);
    }

    /**
     * Ease-out that passes above 1 before settling: 0 gives 0, 0.5 gives about 1.088 and 1 gives
     * 1, which makes the pop-in overshoot.
     */
    private static float overshoot(float x) {
        float c = 1.701_58f;
        x -= 1;
        return 1 + (c + 1) * x * x * x + c * x * x;
    }

    private static void draw(Font font, PoseStack pose, MultiBufferSource buffers, Bubble bubble,
            float age, float reach, float lift, float fade) {
        BubbleShape shape = bubble.shape;
        int effect = bubble.effect;
        // in ramps 0 to 1 over the first 6 ticks; out falls 1 to 0 over the last 8 ticks of life.
        float in = Math.min(1, age / 6.0f);
        float out = Math.max(0, Math.min(1, (bubble.life() - age) / 8.0f));
        // Size starts at 0.3, overshoots (about 1.06 at age 3), then shrinks to 85% as out falls
        // near the end.
        float pop = (0.3f + 0.7f * overshoot(in)) * (0.85f + 0.15f * out);
        if (effect == SHADOW) {
            // SHADOW keeps fading across its whole life, down to 0.4 of its strength at the end.
            fade *= Math.max(0, 1 - age / bubble.life() * 0.6f);
        }
        int alpha = (int) (255 * out * fade);
        // Bubbles too faint to see are skipped entirely, text included.
        if (alpha < 8 || pop <= 0) {
            return;
        }
        boolean loud = loud(shape.style);
        // GIBBERISH shakes constantly; loud bubbles shake for their first 10 ticks, dying off
        // linearly (age 4 gives 1.8).
        float shake = effect == GIBBERISH ? 1.2f
                : (loud && age < 10) ? (10 - age) * 0.3f : 0;
        float bob = (float) Math.sin(age * 0.15f) * 0.6f;
        float tilt = loud ? -5 : -2;
        // swing starts at -16 (loud) or -9 and eases to 0 as in reaches 1, leaving only the fixed
        // tilt.
        float swing = (loud ? -16 : -9) * (1 - ease(in));
        float scale = 0.025f * pop * reach;
        // x and y are scaled by a negative factor, so layout units of the shape and font are
        // flipped here.
        pose.m_85841_(-scale, -scale, scale);
        // SHADOW bubbles drift by 0.45 per tick of age.
        float sink = effect == SHADOW ? age * 0.45f : 0;
        pose.m_252880_(0, lift - (1 - out) * 4 + sink, 0);
        pose.m_252781_(Axis.f_252403_.m_252977_(tilt + swing));
        // The shape's tail tip is moved to the anchor point, so the tail points at the speaker
        // while the body hangs off it; shake and bob jitter this offset.
        pose.m_252880_(-shape.tipX() + (float) Math.sin(age * 11) * shake,
                -shape.tipY() + (float) Math.cos(age * 13) * shake + bob, 0);
        // Matrix is captured after all transforms above, so every layer below shares them.
        Matrix4f matrix = pose.m_85850_().m_252922_();
        VertexConsumer fill = buffers.m_6299_(RenderType.m_269058_());
        if (effect == WATER) {
            // WATER and BURN draw their own pieces and text and skip the outline layers and text
            // below.
            water(font, pose, buffers, bubble, age, alpha);
            return;
        }
        if (effect == BURN) {
            burn(font, pose, buffers, bubble, age, alpha);
            return;
        }
        boolean dark = shape.style == BubbleShape.DOMAIN || effect == SHADOW;
        // Domain and shadow bubbles get a dark body with white text; domain alone also swaps the
        // black edge for white.
        int[] body = dark ? new int[] {18, 18, 22} : new int[] {255, 255, 255};
        int[] edge = shape.style == BubbleShape.DOMAIN ? new int[] {255, 255, 255} : new int[] {0, 0, 0};
        float cutX = 0.34f;
        float cutY = -0.94f;
        // SLICE splits after 8 ticks, widening 1.4 per tick until 14 at age 18; before that one
        // unsplit pass is drawn.
        float gap = effect == SLICE && age > 8 ? Math.min(14, (age - 8) * 1.4f) : 0;
        int halves = gap > 0 ? 2 : 1;
        for (int half = 0; half < halves; half++) {
            // Half 0 moves along the cut direction, half 1 against it; with no gap side is 0 and
            // offsets vanish.
            float side = gap > 0 ? (half == 0 ? 1 : -1) : 0;
            float dx = side * cutX * gap;
            float dy = side * cutY * gap;
            float[] rim = shape.rim(1.5f);
            float[] tail = shape.tail(1.5f);
            float[] inner = shape.rim(0.0f);
            float[] tailInner = shape.tail(0.0f);
            if (effect == WARP) {
                float wobble = 1.0f + 0.06f * (float) Math.sin(age * 0.4f);
                // The wobble factor breathes the outline by up to 6% on top of its per-vertex
                // twist.
                rim = wobble(rim, wobble, age);
                inner = wobble(inner, wobble, age);
            }
            if (gap > 0) {
                // Each half is clipped with Burn.clip against the cut direction signed by side, so
                // the two halves come from opposite sides of the cut.
                rim = Burn.clip(rim, side * cutX, side * cutY, 0);
                tail = Burn.clip(tail, side * cutX, side * cutY, 0);
                inner = Burn.clip(inner, side * cutX, side * cutY, 0);
                tailInner = Burn.clip(tailInner, side * cutX, side * cutY, 0);
            }
            // Drop shadow: the outline offset by 2 in both axes at a quarter alpha, at z 3 behind
            // the other layers.
            polygon(fill, matrix, rim, dx + 2, dy + 2, 3.0f, 0, 0, 0, alpha / 4);
            if (shape.strokes() > 0 && age < 30) {
                // Extra strokes keep full ink until age 18 and fade to nothing by 30, while push
                // eases them outward to 6 over the first 10 ticks.
                int ink = (int) (alpha * Math.max(0, Math.min(1, (30 - age) / 12.0f)));
                float push = ease(Math.min(1, age / 10.0f)) * 6.0f;
                for (int i = 0; i < shape.strokes(); i++) {
                    polygon(fill, matrix, shape.stroke(i, push), dx, dy, 2.0f, 0, 0, 0, ink);
                }
            }
            // Edge color is drawn from the 1.5 outline and body color from the 0.0 outline at a
            // different z, with the body pass drawn last.
            polygon(fill, matrix, rim, dx, dy, 2.0f, edge[0], edge[1], edge[2], alpha);
            polygon(fill, matrix, tail, dx, dy, 2.0f, edge[0], edge[1], edge[2], alpha);
            polygon(fill, matrix, inner, dx, dy, 1.0f, body[0], body[1], body[2], alpha);
            polygon(fill, matrix, tailInner, dx, dy, 1.0f, body[0], body[1], body[2], alpha);
        }
        int textColor = dark ? 0xFFFFFF : 0x000000;
        // Slice values are passed on so each glyph follows the half its center falls on.
        text(font, pose, buffers, bubble, age, alpha, textColor, gap, cutX, cutY);
    }

    private static void text(Font font, PoseStack pose, MultiBufferSource buffers, Bubble bubble,
            float age, int alpha, int color, float gap, float cutX, float cutY) {
        boolean loud = loud(bubble.shape.style);
        // Plain speech types out at 2.4 characters per tick plus one; loud bubbles and any effect
        // show everything at once.
        int shown = (loud || bubble.effect != 0) ? Integer.MAX_VALUE : (int) (age * 2.4f) + 1;
        // Start y centers the text block vertically around the shape origin.
        float y = -((bubble.lines.size() * LINE_HEIGHT) - 2) / 2.0f;
        // The seed changes only every 2 ticks of age, so gibberish holds each scramble for two
        // ticks before changing.
        Random random = new Random((long) (age / 2) * 7919 + bubble.start);
        for (String line : bubble.lines) {
            if (shown <= 0) {
                break;
            }
            // shown spans lines: at age 5 it is 13, so a 10-character first line shows fully and
            // the second shows 3 characters.
            String visible = line.substring(0, Math.min(line.length(), shown));
            if (bubble.effect == GIBBERISH) {
                StringBuilder noise = new StringBuilder();
                for (int i = 0; i < visible.length(); i++) {
                    noise.append(visible.charAt(i) == ' ' ? ' '
                            : NOISE.charAt(random.nextInt(NOISE.length())));
                }
                visible = noise.toString();
            }
            // Width comes from the full line, not the visible part, so typed-out text stays
            // anchored where the finished line will sit.
            float width = font.m_92852_(Component.m_237113_(line).m_130948_(bubble.font));
            float x = -width / 2.0f;
            if (bubble.effect == WARP || gap > 0) {
                for (int i = 0; i < visible.length(); i++) {
                    String glyph = String.valueOf(visible.charAt(i));
                    float advance = font.m_92852_(Component.m_237113_(glyph).m_130948_(bubble.font));
                    pose.m_85836_();
                    float cx = x + advance / 2;
                    float cy = y + 4;
                    if (gap > 0) {
                        // A glyph joins the half on whose side its center lies along the cut
                        // direction, matching how the outline halves are offset.
                        float side = (cx * cutX + cy * cutY) >= 0 ? 1 : -1;
                        pose.m_252880_(side * cutX * gap, side * cutY * gap, 0);
                    }
                    if (bubble.effect == WARP) {
                        // Warp strength ramps in over 15 ticks; each glyph's phase uses its index
                        // so neighbors move out of step.
                        float k = Math.min(1, age / 15.0f);
                        pose.m_252880_(cx + (float) Math.sin(age * 0.3f + i) * 1.5f * k,
                                cy + (float) Math.cos(age * 0.25f + i * 1.7f) * 2.0f * k, 0);
                        pose.m_252781_(Axis.f_252403_.m_252977_(
                                (float) Math.sin(age * 0.2f + i * 0.9f) * 28.0f * k));
                        float grow = 1 + 0.3f * (float) Math.sin(age * 0.35f + i) * k;
                        pose.m_85841_(grow, grow, 1);
                        // Translate, rotate, scale, then translate back, so each glyph turns and
                        // grows around its own center rather than the line origin.
                        pose.m_252880_(-cx, -cy, 0);
                    }
                    font.m_272191_(Component.m_237113_(glyph).m_130948_(bubble.font).m_7532_(),
                            x, y, (alpha << 24) | color, false, pose.m_85850_().m_252922_(),
                            buffers, Font.DisplayMode.NORMAL, 0, LIGHT);
                    pose.m_85849_();
                    x += advance;
                }
            } else {
                font.m_272191_(Component.m_237113_(visible).m_130948_(bubble.font).m_7532_(), x, y,
                        (alpha << 24) | color, false, pose.m_85850_().m_252922_(), buffers,
                        Font.DisplayMode.NORMAL, 0, LIGHT);
            }
            // Only the characters left after this line carry over, so a finished line ends typing
            // for nothing below it.
            shown -= line.length();
            y += LINE_HEIGHT;
        }
    }

    private static void water(Font font, PoseStack pose, MultiBufferSource buffers, Bubble bubble,
            float age, int alpha) {
        // Pieces with z above 0 go before the text and the rest after it, so the text lands
        // between the two groups.
        List<Burn.Piece> pieces = bubble.water.pieces(age);
        Matrix4f matrix = pose.m_85850_().m_252922_();
        VertexConsumer fill = buffers.m_6299_(RenderType.m_269058_());
        for (Burn.Piece piece : pieces) {
            if (piece.z() > 0) {
                shade(fill, matrix, piece, alpha);
            }
        }
        float y = -((bubble.lines.size() * LINE_HEIGHT) - 2) / 2.0f;
        for (String line : bubble.lines) {
            float x = -font.m_92852_(Component.m_237113_(line).m_130948_(bubble.font)) / 2.0f;
            for (int i = 0; i < line.length(); i++) {
                MutableComponent glyph =
                        Component.m_237113_(String.valueOf(line.charAt(i))).m_130948_(bubble.font);
                float advance = font.m_92852_(glyph);
                // Each glyph samples the water helper at its center; the result gives an x and y
                // offset and an alpha factor.
                float[] at = bubble.water.glyph(x + advance / 2, y + 4, age);
                int a = (int) (alpha * at[2]);
                if (a >= 8) {
                    font.m_272191_(glyph.m_7532_(), x + at[0], y + at[1],
                            (a << 24) | 0xE2A52, false, matrix, buffers,
                            Font.DisplayMode.NORMAL, 0, LIGHT);
                }
                x += advance;
            }
            y += LINE_HEIGHT;
        }
        // Requested again because the glyph calls above drew through the same buffer source in
        // between.
        fill = buffers.m_6299_(RenderType.m_269058_());
        for (Burn.Piece piece : pieces) {
            if (piece.z() <= 0) {
                shade(fill, matrix, piece, alpha);
            }
        }
    }

    private static void burn(Font font, PoseStack pose, MultiBufferSource buffers, Bubble bubble,
            float age, int alpha) {
        List<Burn.Piece> pieces = bubble.burn.pieces(age);
        Matrix4f matrix = pose.m_85850_().m_252922_();
        VertexConsumer fill = buffers.m_6299_(RenderType.m_269058_());
        for (Burn.Piece piece : pieces) {
            if (piece.z() > 0) {
                shade(fill, matrix, piece, alpha);
            }
        }
        float y = -((bubble.lines.size() * LINE_HEIGHT) - 2) / 2.0f;
        for (String line : bubble.lines) {
            float x = -font.m_92852_(Component.m_237113_(line).m_130948_(bubble.font)) / 2.0f;
            for (int i = 0; i < line.length(); i++) {
                MutableComponent glyph =
                        Component.m_237113_(String.valueOf(line.charAt(i))).m_130948_(bubble.font);
                float advance = font.m_92852_(glyph);
                // The burn helper returns -1 for a glyph that is not drawn, otherwise a color
                // whose top byte is replaced with the bubble alpha.
                int color = bubble.burn.glyph(x + advance / 2, y + 8, age);
                if (color != -1) {
                    font.m_272191_(glyph.m_7532_(), x, y, (alpha << 24) | (color & 0xFFFFFF),
                            false, matrix, buffers, Font.DisplayMode.NORMAL,
                            0, LIGHT);
                }
                x += advance;
            }
            y += LINE_HEIGHT;
        }
        fill = buffers.m_6299_(RenderType.m_269058_());
        for (Burn.Piece piece : pieces) {
            if (piece.z() <= 0) {
                shade(fill, matrix, piece, alpha);
            }
        }
    }

    private static void shade(VertexConsumer buffer, Matrix4f matrix, Burn.Piece piece, int alpha) {
        float[] points = piece.points();
        int[] colors = piece.colors();
        // Centroid feeds the fan path only; four-point pieces use their own corners.
        float[] center = Burn.centroid(points);
        float z = piece.z();
        int count = points.length / 2;
        // Four-point pieces go out as one group of four vertices in each winding, so they show
        // from both sides.
        if (count == 4) {
            for (int i = 0; i < 4; i++) {
                corner(buffer, matrix, points[i * 2], points[i * 2 + 1], z, colors[i], alpha);
            }
            for (int i = 3; i >= 0; i--) {
                corner(buffer, matrix, points[i * 2], points[i * 2 + 1], z, colors[i], alpha);
            }
            return;
        }
        // Other pieces become a fan from the centroid: each group of four repeats one corner to
        // form a triangle, then the same triangle is sent reversed.
        for (int i = 0; i < count; i++) {
            int j = (i + 1) % count;
            corner(buffer, matrix, center[0], center[1], z, piece.center(), alpha);
            corner(buffer, matrix, points[i * 2], points[i * 2 + 1], z, colors[i], alpha);
            corner(buffer, matrix, points[j * 2], points[j * 2 + 1], z, colors[j], alpha);
            corner(buffer, matrix, points[j * 2], points[j * 2 + 1], z, colors[j], alpha);
            corner(buffer, matrix, center[0], center[1], z, piece.center(), alpha);
            corner(buffer, matrix, points[j * 2], points[j * 2 + 1], z, colors[j], alpha);
            corner(buffer, matrix, points[i * 2], points[i * 2 + 1], z, colors[i], alpha);
            corner(buffer, matrix, points[i * 2], points[i * 2 + 1], z, colors[i], alpha);
        }
    }

    private static void corner(VertexConsumer buffer, Matrix4f matrix, float x, float y, float z,
            int color, int alpha) {
        buffer.m_252986_(matrix, x, y, z)
                .m_6122_((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF,
                        (color >>> 24) * alpha / 255)
                .m_85969_(LIGHT).m_5752_();
    }

    private static float[] wobble(float[] points, float grow, float age) {
        // Works on a copy, so the shape's own arrays stay unchanged.
        float[] out = points.clone();
        for (int i = 0; i < out.length / 2; i++) {
            float twist = 1 + 0.05f * (float) Math.sin(age * 0.5f + i * 0.7f);
            // x grows by twist and y by its inverse, so each vertex stretches one way and narrows
            // the other, with the ripple varying by vertex index.
            out[i * 2] *= grow * twist;
            out[i * 2 + 1] *= grow / twist;
        }
        return out;
    }

    // Fills a closed polygon as a fan from its centroid, wound both ways so it shows from either side.
    private static void polygon(VertexConsumer buffer, Matrix4f matrix, float[] points, float dx,
            float dy, float z, int r, int g, int b, int alpha) {
        // Faint layers and fewer than three points draw nothing.
        if (alpha < 8 || points.length < 6) {
            return;
        }
        // Center is the plain average of the vertices, not an area centroid.
        float cx = 0;
        float cy = 0;
        int count = points.length / 2;
        for (int i = 0; i < count; i++) {
            cx += points[i * 2] / count;
            cy += points[i * 2 + 1] / count;
        }
        for (int i = 0; i < count; i++) {
            int j = (i + 1) % count;
            float ax = points[i * 2] + dx;
            float ay = points[i * 2 + 1] + dy;
            float bx = points[j * 2] + dx;
            float by = points[j * 2 + 1] + dy;
            // Each edge gives two four-vertex groups, one per winding, each repeating a corner to
            // form a triangle; dx and dy shift the center too.
            vertex(buffer, matrix, cx + dx, cy + dy, z, r, g, b, alpha);
            vertex(buffer, matrix, ax, ay, z, r, g, b, alpha);
            vertex(buffer, matrix, bx, by, z, r, g, b, alpha);
            vertex(buffer, matrix, bx, by, z, r, g, b, alpha);
            vertex(buffer, matrix, cx + dx, cy + dy, z, r, g, b, alpha);
            vertex(buffer, matrix, bx, by, z, r, g, b, alpha);
            vertex(buffer, matrix, ax, ay, z, r, g, b, alpha);
            vertex(buffer, matrix, ax, ay, z, r, g, b, alpha);
        }
    }

    private static void vertex(VertexConsumer buffer, Matrix4f matrix, float x, float y, float z,
            int r, int g, int b, int alpha) {
        buffer.m_252986_(matrix, x, y, z).m_6122_(r, g, b, alpha).m_85969_(LIGHT).m_5752_();
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Stacks are keyed by entity ids from the current level, so they are dropped on logout
        // rather than carried into the next connection.
        BUBBLES.clear();
    }
}
