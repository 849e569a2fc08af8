/*
 * Drives players through chat lines and ticks with the shared World helpers and checks how chant
 * lines build a cast, time out, wait for a technique name, cap a stage and end a held finale or
 * charge. Each test starts from World.reset, joins players by technique number and says each line
 * followed by one tick. It reads results through World.skill and the pressed, last and stage
 * helpers shared from CastTest.
 */
package com.melriria.jjcchanting;

import static com.melriria.jjcchanting.CastTest.last;
import static com.melriria.jjcchanting.CastTest.pressed;
import static com.melriria.jjcchanting.CastTest.stage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ChantRulesTest {
    @BeforeEach
    void reset() {
        World.reset();
    }

    @Test
    void lineTimeoutLetsGoOfAnOpenChant() {
        ServerPlayer p = World.join(2);
        World.say(p, "two colors meet");
        // World.say adds a tick, so the chant is still held 80 ticks after the line and has been
        // let go by 82.
        World.tick(79);
        assertTrue(pressed(p));
        World.tick(2);
        assertFalse(pressed(p));
    }

    @Test
    void sharedOrRitualLinesWaitAsPendingUntilANameAndExpire() {
        ServerPlayer p = World.join(2);
        ServerPlayer sukuna = World.join(1);
        World.say(p, "open the sky");
        // After 80 ticks the pending line has lapsed, so the Blue cast that follows reports stage
        // 2; the Blue said right after the line further down reports stage 1.
        World.tick(80);
        World.say(p, "Blue");
        World.tick(45);
        assertTrue(last(p).endsWith("Blue (skill 205) at stage 2"));
        World.say(p, "open the sky");
        // The shared line alone starts nothing; skill stays 0 until a name follows.
        assertEquals(0, World.skill(p));
        World.say(p, "Blue");
        World.tick(3);
        assertTrue(last(p).endsWith("Blue (skill 205) at stage 1"));
        World.tick(5);
        World.say(p, "sky open", "push it all outward");
        assertEquals(206, World.skill(p));
        // For technique 1, kindle also waits as pending, and Fuga then casts skill 107 with a last
        // bubble of style 1.
        World.say(sukuna, "kindle");
        assertEquals(0, World.skill(sukuna));
        World.say(sukuna, "Fuga");
        assertEquals(107, World.skill(sukuna));
        List<Net.Bubble> bubbles = World.received(sukuna, Net.Bubble.class);
        assertEquals(1, bubbles.get(bubbles.size() - 1).style());
    }

    @Test
    void oneLineMayBeSkippedExceptInJacobsLadderWhoseStageIsCappedByTheLines() {
        ServerPlayer p = World.join(2);
        ServerPlayer angel = World.join(28);
        World.say(p, "two colors meet", "nothing remains");
        World.say(angel, "bells ring above", "wings of light unfold");
        World.tick(5);
        assertEquals(1, stage(p));
        assertEquals(1, stage(angel));
        World.say(p, "light bends away");
        World.tick(5);
        assertEquals(2, stage(p));
        // Once cnt6 is written into the angel's persistent data, the next tick shows its stage
        // capped at 1.25.
        angel.getPersistentData().m_128347_("cnt6", 4);
        World.tick(1);
        assertEquals(1.25, stage(angel));
    }

    @Test
    void finaleWaitsOnlyForTheLinesSaidEndsAtMaxHoldOrOnTheNameAgain() {
        ServerPlayer p = World.join(2);
        World.say(p, "two colors meet", "the threads unwind", "Hollow Purple");
        World.tick(3);
        assertTrue(last(p).endsWith("at stage 2"));
        World.tick(3);
        World.say(p, "two colors meet", "the threads unwind", "light bends away", "nothing remains", "Hollow Purple", "Hollow Purple");
        assertFalse(pressed(p));
        World.tick(3);
        // With MAX_HOLD at 10 the finale is still pressed 8 ticks after the name and let go 3
        // ticks later, ending at stage 4.
        Config.MAX_HOLD.set(10);
        World.say(p, "two colors meet", "the threads unwind", "light bends away", "nothing remains", "Hollow Purple");
        World.tick(8);
        assertTrue(pressed(p));
        World.tick(3);
        assertFalse(pressed(p));
        assertEquals(4, stage(p));
    }

    @Test
    void chargeWordNeedsAnUnchantedTechniqueWithinFortyTicksAndMaxHoldCutsItShort() {
        ServerPlayer p = World.join(1);
        World.say(p, "maximum", "Fuga");
        World.tick(2);
        assertFalse(pressed(p));
        World.say(p, "maximum");
        World.tick(40);
        World.say(p, "Dismantle");
        World.tick(2);
        assertFalse(pressed(p));
        World.tick(40);
        World.say(p, "maximum", "Dismantle");
        World.tick(78);
        assertTrue(pressed(p));
        World.tick(3);
        assertFalse(pressed(p));
        assertEquals(4, stage(p));
    }
}
