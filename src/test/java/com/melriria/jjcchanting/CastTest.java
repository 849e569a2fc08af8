/*
 * Drives the server side of chanting through a test World: players join with a technique number,
 * then speak either through World.say or through raw Said and Answer packets. The tests then check
 * which JJC skill started, the PRESS_Z and cnt6 values JJC keeps in persistent data, the bubbles
 * and packets sent back, and JJC's event log. Time moves only through World.tick, so each hold is
 * checked by ticking to just before its end and then past it.
 */
package com.melriria.jjcchanting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import net.mcreator.jujutsucraft.JujutsucraftMod;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.advancements.Advancement;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CastTest {
    /**
     * JUnit runs this before every test method, so each test builds its own players on a reset
     * World.
     */
    @BeforeEach
    void reset() {
        World.reset();
    }

    /**
     * The chant tests read cnt6 as the cast's charge stage: each chant line adds one, and a full
     * chant lets go at stage 5.
     */
    static double stage(ServerPlayer p) {
        return p.getPersistentData().m_128459_("cnt6");
    }

    /**
     * PRESS_Z stays true while a technique key is held, so the tests read it to find the tick the
     * hold ends.
     */
    static boolean pressed(ServerPlayer p) {
        return p.getPersistentData().m_128471_("PRESS_Z");
    }

    /** What JJC last did for this player. */
    static String last(ServerPlayer p) {
        // Matching on the name plus a space keeps one player's events apart from another's whose
        // name begins the same way. With no events this returns "", so endsWith and contains
        // checks fail cleanly instead of throwing.
        List<String> mine = JujutsucraftMod.EVENTS.stream().filter(e -> e.startsWith(p.getScoreboardName() + " ")).toList();
        return mine.isEmpty() ? "" : mine.get(mine.size() - 1);
    }

    /** The local player's client sends what it heard. */
    static void said(float level, boolean whisper, String... keys) {
        // Sends a Said straight to the server, skipping recognition, so a test picks the loudness
        // and the whisper flag itself.
        Net.CHANNEL.sendToServer(new Net.Said(List.of(keys), level, whisper));
    }

    @Test
    void nameCastsThroughJjcWithBoldEchoAndBubbleInRange() {
        ServerPlayer p = World.join(2);
        ServerPlayer near = World.join(2);
        // At 10 blocks the bubble reaches near, and at 100 it does not reach far. After 60 ticks
        // skill 205 has ended.
        near.setPos(10, 0, 0);
        ServerPlayer far = World.join(2);
        far.setPos(100, 0, 0);
        World.say(p, "Blue");
        assertEquals(205, World.skill(p));
        assertTrue(p.chat.get(0).getStyle().isBold());
        assertEquals("\"BLUE\"", p.chat.get(0).getString());
        assertEquals(java.util.List.of("BLUE"), World.bubbles(near));
        assertTrue(World.bubbles(far).isEmpty());
        World.tick(60);
        assertEquals(0, World.skill(p));
    }

    @Test
    void vocabularyIsRescannedEveryHundredTicksAndSentOnlyWhenChanged() {
        ServerPlayer p = World.join(2);
        Net.Vocab first = World.received(p, Net.Vocab.class).get(0);
        assertTrue(first.phrases().contains("blue"));
        // A new player's first Vocab says Simple Voice Chat is off, relay is on, and the voice
        // range is 32.
        assertEquals(List.of(false, true, 32), List.of(first.svc(), first.relay(), first.range()));
        Jjc.vars(p).PlayerCurseTechnique = 1;
        // The technique changes at once, but the rescan waits for tick 100, so a 99-tick pause
        // still shows one Vocab.
        World.tick(99);
        assertEquals(1, World.received(p, Net.Vocab.class).size());
        World.tick(1);
        List<String> phrases = World.received(p, Net.Vocab.class).get(1).phrases();
        assertTrue(phrases.contains("dismantle") && !phrases.contains("blue"));
        World.HOST.reload();
        // After a reload and another 100 ticks the phrases are the same, so the count stays at 2.
        World.tick(100);
        assertEquals(2, World.received(p, Net.Vocab.class).size());
    }

    @Test
    void domainExpansionNamesSlotTwentyAndLetsGoAfterItsHold() {
        ServerPlayer p = World.join(2);
        World.say(p, "Domain Expansion");
        assertEquals(220, World.skill(p));
        Net.Bubble bubble = World.received(p, Net.Bubble.class).get(0);
        assertEquals("DOMAIN EXPANSION", bubble.text());
        assertEquals(2, bubble.style());
        // The domain's key is still pressed at tick 21 and released by tick 24.
        World.tick(21);
        assertTrue(pressed(p));
        World.tick(3);
        assertFalse(pressed(p));
    }

    @Test
    void chantLinesOpenAndStageTheCastAndTheNameLetsGoAtFullCharge() {
        ServerPlayer p = World.join(2);
        World.say(p, "two colors meet");
        assertEquals(207, World.skill(p));
        World.tick(30);
        assertEquals(1, stage(p));
        // Two more lines take the stage from 1 to 3, and "nothing remains" with the name takes it
        // to 5.
        World.say(p, "the threads unwind", "light bends away");
        World.tick(30);
        assertEquals(3, stage(p));
        World.say(p, "nothing remains", "Hollow Purple");
        World.tick(25);
        assertTrue(last(p).endsWith("let go of Hollow Technique: Purple (skill 207) at stage 5"));
    }

    @Test
    void chargeWordMakesAMaxCastHeldUntilFullCharge() {
        // A 400-tick hold cap keeps the max cast from being cut short: it is still pressed at 90
        // ticks and lets go at stage 5 by 105.
        Config.MAX_HOLD.set(400);
        ServerPlayer p = World.join(1);
        World.say(p, "maximum", "Dismantle");
        World.tick(90);
        assertEquals(105, World.skill(p));
        assertTrue(pressed(p));
        World.tick(15);
        assertTrue(last(p).endsWith("let go of Dismantle (skill 105) at stage 5"));
    }

    @Test
    void callsCastWithTheirOwnHoldAndAFinishCallEndsTheChant() {
        ServerPlayer yuta = World.join(5);
        ServerPlayer angel = World.join(28);
        World.say(yuta, "rika full power");
        World.say(angel, "bells ring above");
        World.tick(25);
        // The finish call ends angel's chant at stage 1 within two ticks. Yuta's call keeps its
        // own hold, pressed at 55 ticks and released by 60.
        World.say(angel, "ascend");
        World.tick(2);
        assertTrue(last(angel).endsWith("let go of Jacob's Ladder (skill 2815) at stage 1"));
        World.tick(28);
        assertTrue(pressed(yuta));
        World.tick(5);
        assertFalse(pressed(yuta));
        assertTrue(last(yuta).contains("Pure Love (skill 506)"));
    }

    @Test
    void callGatedByAnAdvancementIsDeniedUnlessEarnedOrCreative() {
        ServerPlayer p = World.join(2);
        World.say(p, "point two seconds");
        // Without the domain_mastery advancement the call is refused: no skill starts, and the
        // reason shows on the action bar.
        assertEquals(0, World.skill(p));
        assertEquals("Master your domain first", p.actionBar.get(p.actionBar.size() - 1).getString());
        p.creative = true;
        World.say(p, "point two seconds");
        assertEquals(220, World.skill(p));
        World.tick(10);
        p.creative = false;
        Advancement mastery = World.HOST.server.m_129889_().m_136041_(new ResourceLocation("jujutsucraft", "domain_mastery"));
        p.m_8960_().award(mastery, "done");
        World.say(p, "point two seconds");
        assertEquals(220, World.skill(p));
    }

    @Test
    void sustainedTechniqueHoldsUpToMaxSustain() {
        ServerPlayer p = World.join(9);
        World.say(p, "Top Speed Punch");
        // Pressed at 195 ticks and released by 200.
        World.tick(195);
        assertTrue(pressed(p));
        World.tick(5);
        assertFalse(pressed(p));
    }

    @Test
    void loudSaidFromAShouterGivesALoudBubbleAndMoreDamageForSixtyTicks() {
        ServerPlayer p = World.join(3);
        LivingEntity target = World.spawn(new LivingEntity(new EntityType<>("Dummy"), p.m_9236_()), 3, 0, 0);
        said(1, false, "blast away");
        assertEquals(306, World.skill(p));
        assertEquals(1, World.received(p, Net.Bubble.class).get(0).style());
        // The second hit of 4, after the 60 ticks have passed, takes exactly 4 health (13 down to
        // 9). The first hit, made while the loud boost was on, left 13.
        target.hurt(new DamageSource(p), 4);
        assertEquals(13, target.m_21223_(), 1e-4);
        World.tick(60);
        target.hurt(new DamageSource(p), 4);
        assertEquals(9, target.m_21223_(), 1e-4);
    }

    @Test
    void whisperOrSoftSaidShowsTheBubbleToTheSpeakerAlone() {
        ServerPlayer p = World.join(2);
        ServerPlayer near = World.join(2);
        near.setPos(5, 0, 0);
        // A whisper is private even at 0.9 loudness, and 0.2 is private without a whisper.
        said(0.9F, true, "blue");
        said(0.2F, false, "red");
        assertEquals(List.of("BLUE", "RED"), World.bubbles(p));
        assertTrue(World.bubbles(near).isEmpty());
    }

    @Test
    void chantingInAClashingDomainStacksStrengthUpToFiveOverTheLevelHeld() {
        ServerPlayer p = World.join(2);
        ServerPlayer rival = World.join(2);
        rival.setPos(40, 0, 0);
        rival.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get(), 1000, 0, false, false));
        p.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get(), 1000, 0, false, false));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 1000, 1, false, false));
        World.say(p, "maximum", "maximum");
        // The held Strength amplifier 1 rises to 2. Five more chants would reach 7, but the
        // amplifier stops at 6, the held level plus five.
        assertEquals(2, p.m_21124_(MobEffects.f_19600_).m_19564_());
        for (int i = 0; i < 5; i++) {
            World.tick(30);
            World.say(p, "maximum");
        }
        assertEquals(6, p.m_21124_(MobEffects.f_19600_).m_19564_());
        assertEquals("Domain +5", p.actionBar.get(p.actionBar.size() - 1).getString());
    }

    @Test
    void holdPacketBlocksTheClientKeyWhileTheServerHoldsIt() {
        ServerPlayer p = World.join(2);
        LocalPlayer client = new LocalPlayer(Minecraft.m_91087_().f_91073_);
        World.say(p, "Blue");
        // Chanter.blockKey, checked by TechniqueKeyMixin, refuses the technique key while the
        // server holds it.
        assertTrue(Chanter.blockKey(client));
        World.tick(45);
        assertEquals(List.of(true, false), World.received(p, Net.Hold.class).stream().map(Net.Hold::on).toList());
        assertFalse(Chanter.blockKey(client));
    }

    @Test
    void saidAndAnswerShareSixASecondAndMoreThanEightKeysAreDropped() {
        ServerPlayer p = World.join(2);
        // Nine keys is one more than a Said may carry, so the whole packet is dropped.
        said(0.6F, false, Collections.nCopies(9, "maximum").toArray(String[]::new));
        said(0.6F, false, "maximum");
        for (int i = 0; i < 5; i++) Net.CHANNEL.sendToServer(new Net.Answer("yes"));
        // This Said comes after five Answers in the same tick, past the six-a-second budget the
        // two packet kinds share. Only the first single-key Said makes a bubble.
        said(0.6F, false, "maximum");
        assertEquals(List.of("MAXIMUM"), World.bubbles(p));
    }

    @Test
    void leavingLetsGoOfTheKeyAndForgetsThePlayer() {
        ServerPlayer p = World.join(2);
        // Six Answers use up this player's budget before they leave.
        for (int i = 0; i < 6; i++) Net.CHANNEL.sendToServer(new Net.Answer("yes"));
        World.say(p, "two colors meet");
        World.HOST.leave(p);
        assertFalse(pressed(p));
        ServerPlayer back = World.HOST.join("Back", 2);
        back.setUUID(p.getUUID());
        Minecraft.m_91087_().f_91074_ = back;
        // The player rejoins under the same UUID, and one tick brings a fresh Vocab. The Said is
        // then accepted, so the used budget left with the player.
        World.tick(1);
        assertEquals(1, World.received(back, Net.Vocab.class).size());
        said(0.6F, false, "maximum");
        assertEquals(List.of("MAXIMUM"), World.bubbles(back));
    }
}
