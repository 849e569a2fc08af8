/*
 * Checks how the technique key, as JJC handles it on the server, meets voice casts. key runs JJC's
 * start procedure for a player, and select writes the chosen slot and then runs JJC's change
 * procedure. Tests mix World.say casts with key presses and ticks, then read skill, pressed state
 * and the action bar.
 */
package com.melriria.jjcchanting;

import static com.melriria.jjcchanting.CastTest.last;
import static com.melriria.jjcchanting.CastTest.pressed;
import static com.melriria.jjcchanting.CastTest.stage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.mcreator.jujutsucraft.procedures.KeyChangeTechniqueOnKeyPressedProcedure;
import net.mcreator.jujutsucraft.procedures.KeyStartTechniqueOnKeyPressedProcedure;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class KeyGateTest {
    @BeforeEach
    void reset() {
        World.reset();
    }

    /** The technique key, as JJC runs it on the server. */
    static void key(ServerPlayer p) {
        KeyStartTechniqueOnKeyPressedProcedure.execute(p.m_9236_(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p);
    }

    static void select(ServerPlayer p, int slot) {
        Jjc.vars(p).PlayerSelectCurseTechnique = slot;
        Jjc.vars(p).noChangeTechnique = true;
        KeyChangeTechniqueOnKeyPressedProcedure.execute(p.m_9236_(), 0, 0, 0, p);
    }

    @Test
    void scanSkipsJjcVariableSync() {
        ServerPlayer p = World.join(2);
        // The counter is read after join, so only syncs during the 100 ticks count.
        int syncs = Jjc.vars(p).syncs;
        World.tick(100);
        assertEquals(syncs, Jjc.vars(p).syncs);
    }

    @Test
    void techniqueKeyLetsGoOfASustainedCast() {
        ServerPlayer p = World.join(9);
        World.say(p, "Top Speed Punch");
        World.tick(5);
        key(p);
        assertFalse(pressed(p));
        assertEquals(907, World.skill(p));
    }

    @Test
    void techniqueKeyIsSwallowedForFortyTicksAfterAVoiceCastWhileItIsSelected() {
        ServerPlayer p = World.join(2);
        World.say(p, "Red");
        // Counting the tick World.say adds, 37 ticks is still inside the 40-tick window, so the
        // key is swallowed and skill stays 0; four ticks later it casts 206.
        World.tick(36);
        key(p);
        assertEquals(0, World.skill(p));
        World.tick(4);
        key(p);
        assertEquals(206, World.skill(p));
        World.tick(5);
        World.say(p, "Red");
        World.tick(2);
        // Only two ticks after a voiced Red, selecting slot 5 lets the key through, and it casts
        // 205.
        select(p, 5);
        key(p);
        assertEquals(205, World.skill(p));
    }

    @Test
    void techniqueKeyDuringAVoiceCastEndsItOnlyWhenUntimed() {
        ServerPlayer p = World.join(2);
        World.say(p, "Blue");
        key(p);
        assertTrue(pressed(p));
        World.tick(45);
        // A chant line gives an untimed cast that the key ends, while the timed Blue cast above
        // stayed pressed.
        World.say(p, "two colors meet");
        key(p);
        assertFalse(pressed(p));
    }

    @Test
    void onlyChantingBlocksTechniqueKeysButNotBasicAttacks() {
        Config.ONLY_CHANTING.set(true);
        ServerPlayer p = World.join(2);
        select(p, 5);
        key(p);
        assertEquals(0, World.skill(p));
        // With ONLY_CHANTING, slot 5 is refused with the action bar text Chant it, while slot 4
        // still casts 204.
        assertEquals("Chant it", p.actionBar.get(p.actionBar.size() - 1).getString());
        select(p, 4);
        key(p);
        assertEquals(204, World.skill(p));
    }

    @Test
    void quickKeyboardLetsGoOfAKeyChargeButNotOfBasicAttacksOrInFullMode() {
        ServerPlayer p = World.join(2);
        ServerPlayer q = World.join(2);
        select(p, 5);
        key(p);
        key(q);
        // After 25 ticks p's key charge has been let go at stage 0, while q, whose selection was
        // never changed, still holds.
        World.tick(25);
        assertTrue(last(p).endsWith("at stage 0"));
        assertTrue(pressed(q));
        Config.KEYBOARD.set(Config.Keyboard.FULL);
        key(p);
        World.tick(25);
        assertEquals(1, stage(p));
    }

    @Test
    void longPressHintKeepsATimedReleaseHeldALittleLonger() {
        ServerPlayer p = World.join(2);
        World.say(p, "Blue");
        World.tick(38);
        // The hint comes 39 ticks after Blue; the hold is still on at 41 ticks and ends by 43.
        p.m_5661_(Component.m_237115_("jujutsu.message.long_press"), true);
        World.tick(2);
        assertTrue(pressed(p));
        World.tick(2);
        assertFalse(pressed(p));
    }
}
