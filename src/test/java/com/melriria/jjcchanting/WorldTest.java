package com.melriria.jjcchanting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.mcreator.jujutsucraft.JujutsucraftMod;
import net.mcreator.jujutsucraft.entity.ChosoEntity;
import net.mcreator.jujutsucraft.entity.JudgemanEntity;
import net.mcreator.jujutsucraft.entity.NueEntity;
import net.mcreator.jujutsucraft.entity.RikaEntity;
import net.mcreator.jujutsucraft.entity.ToadEntity;
import net.mcreator.jujutsucraft.entity.TodoAoiEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WorldTest {
    /**
     * Shared level and items made once for all tests; DOG is a plain mob type used for summons,
     * targets and domain owners.
     */
    private static final ServerLevel LEVEL = World.HOST.server.m_129783_();
    private static final EntityType<Mob> DOG = new EntityType<>("Dog");
    private static final Item SWORD = new Item("minecraft:iron_sword", "Iron Sword", 1);
    private static final Item CLOUD = new Item("jujutsucraft:playful_cloud", "Playful Cloud", 1);
    private static final MobEffect DOMAIN = JujutsucraftModMobEffects.DOMAIN_EXPANSION.get();

    @BeforeEach
    void reset() {
        World.reset();
    }

    private static <T extends Mob> T own(T mob, ServerPlayer owner, double x, double z) {
        // OWNER_UUID in persistent data marks the mob as the player's summon before it is spawned.
        mob.getPersistentData().putString("OWNER_UUID", owner.getStringUUID());
        return World.spawn(mob, x, 0, z);
    }

    private static String bar(ServerPlayer p) {
        return p.actionBar.get(p.actionBar.size() - 1).getString();
    }

    private static List<Net.Bubble> bubblesOver(ServerPlayer p, Entity speaker) {
        // Keeps only bubbles drawn over the given speaker's entity id.
        return World.received(p, Net.Bubble.class).stream().filter(b -> b.entity() == speaker.getId()).toList();
    }

    @Test
    void namedSummonAttacksTheAimedEntityAndRecallHoldsForSixtyTicks() {
        ServerPlayer p = World.join(6);
        Mob dog = own(new Mob(DOG, LEVEL), p, 2, 0);
        Mob toad = own(new ToadEntity(LEVEL), p, -2, 0);
        // A yaw of -90 faces along +x, so the dog at x 10 is aimed at while the one at z 10 is off
        // to the side.
        Mob aimed = World.spawn(new Mob(DOG, LEVEL), 10, 0, 0);
        World.spawn(new Mob(DOG, LEVEL), 0, 0, 10);
        p.setYRot(-90);
        World.tick(20);
        World.say(p, "Dog, attack");
        assertSame(aimed, dog.getTarget());
        assertEquals(aimed.getStringUUID(), dog.getPersistentData().getString("TARGET_UUID"));
        assertNull(toad.getTarget());
        // come back clears TARGET_UUID; a target set 51 ticks later is dropped the next tick,
        // while one set 62 ticks later stays.
        World.say(p, "come back");
        assertEquals("", dog.getPersistentData().getString("TARGET_UUID"));
        World.tick(50);
        dog.setTarget(aimed);
        World.tick(1);
        assertNull(dog.getTarget());
        World.tick(10);
        dog.setTarget(aimed);
        World.tick(1);
        assertSame(aimed, dog.getTarget());
        // Without a name, attack sends both the dog and the toad at the aimed mob.
        World.say(p, "return", "attack");
        World.tick(1);
        assertSame(aimed, dog.getTarget());
        assertSame(aimed, toad.getTarget());
    }

    @Test
    void nueCarriesSteersAndLetsDownWhileToadPullsTheAimedEntity() {
        ServerPlayer p = World.join(6);
        Mob nue = own(new NueEntity(LEVEL), p, 10, 0);
        Mob toad = own(new ToadEntity(LEVEL), p, 1, 0);
        Mob prey = World.spawn(new Mob(DOG, LEVEL), 0, 0, 10);
        World.tick(20);
        World.say(p, "carry me");
        assertSame(nue, p.getVehicle());
        assertTrue(nue.distanceTo(p) < 1);
        p.zza = 1;
        p.setXRot(-30);
        // With forward input and pitch -30, the ridden nue's vertical motion becomes 0.275.
        World.tick(1);
        assertEquals(0.275, nue.getDeltaMovement().y, 1e-6);
        World.say(p, "nue fly");
        assertNull(p.getVehicle());
        p.setXRot(0);
        World.say(p, "grab");
        // grab has the toad look at the prey at z 10 and pull it toward the player with z motion
        // -1.95 and hasImpulse set.
        assertEquals(-1.95, prey.getDeltaMovement().z, 1e-6);
        assertTrue(prey.hasImpulse);
        assertSame(prey, toad.getLookControl().looking());
    }

    private static void store(ServerPlayer p, int i, String name, int count) {
        // Fills stored spirit i: a flag, a count and a name, under keys numbered by i.
        CompoundTag data = p.getPersistentData();
        data.putDouble("data_cursed_spirit_manipulation" + i, 1);
        data.putDouble("data_cursed_spirit_manipulation" + i + "_num", count);
        data.putString("data_cursed_spirit_manipulation" + i + "_name", name);
    }

    private static long released() {
        // Each started event of skill 1812 counts one release.
        return JujutsucraftMod.EVENTS.stream().filter(e -> e.contains("started") && e.contains("(skill 1812)")).count();
    }

    @Test
    void spiritNameReleasesItAndReleaseAllGoesOneAtATime() {
        ServerPlayer p = World.join(18);
        store(p, 1, "Grasshopper", 2);
        store(p, 2, "Smallpox Deity", 1);
        World.tick(20);
        World.say(p, "Grasshopper");
        assertEquals(1812, World.skill(p));
        assertEquals("Grasshopper ×2", Jjc.vars(p).PlayerSelectCurseTechniqueName);
        World.tick(5);
        World.say(p, "release all");
        // After the release from naming Grasshopper, release all adds one at once and another five
        // ticks later, when the selection moves to Smallpox Deity.
        assertEquals(2, released());
        assertEquals("Grasshopper ×2", Jjc.vars(p).PlayerSelectCurseTechniqueName);
        World.tick(5);
        assertEquals(3, released());
        assertEquals("Smallpox Deity ×1", Jjc.vars(p).PlayerSelectCurseTechniqueName);
    }

    private static ItemStack copy(boolean used) {
        // A copied technique item holding skill 105 and named Dismantle; used sets its Used flag.
        ItemStack stack = new ItemStack(JujutsucraftModItems.COPIED_CURSED_TECHNIQUE.get());
        stack.m_41784_().putDouble("skill", 105);
        stack.m_41784_().m_128379_("Used", used);
        return stack.setHoverName(Component.literal("Dismantle"));
    }

    @Test
    void copyNameUsesTheFirstUnusedCopyAndPutsTheSlotsBack() {
        ServerPlayer p = World.join(5);
        Inventory inv = p.getInventory();
        ItemStack held = new ItemStack(SWORD);
        ItemStack used = copy(true);
        ItemStack fresh = copy(false);
        inv.setItem(0, held);
        inv.setItem(3, used);
        inv.setItem(7, fresh);
        World.tick(20);
        // The cast skips the used copy in slot 3 and takes the one in slot 7, marking it Used;
        // afterwards slots 0, 3 and 7 hold the same stacks as before.
        World.say(p, "Dismantle");
        assertEquals(105, World.skill(p));
        assertTrue(fresh.m_41783_().m_128471_("Used"));
        assertSame(held, inv.getItem(0));
        assertSame(used, inv.getItem(3));
        assertSame(fresh, inv.getItem(7));
    }

    @Test
    void weaponNameSelectsItInTheHotbarOrSwapsItIntoTheHandEvenAfterOneIsPickedUpDuringAChant() {
        ServerPlayer p = World.join(2);
        Inventory inv = p.getInventory();
        ItemStack kiku = new ItemStack(SWORD).setHoverName(Component.literal("Kiku"));
        ItemStack cloud = new ItemStack(CLOUD);
        inv.setItem(4, kiku);
        inv.setItem(20, cloud);
        World.tick(20);
        World.say(p, "Kiku");
        // Kiku already sits in hotbar slot 4, so its name only selects that slot and sends one
        // carried-item packet.
        assertEquals(4, inv.selected);
        assertEquals(List.of(new ClientboundSetCarriedItemPacket(4)), p.connection.sent);
        World.say(p, "two colors meet");
        // A sword picked up mid chant lands in slot 21, yet Playful Cloud still swaps from slot 20
        // into selected slot 4, putting Kiku in 20.
        inv.setItem(21, new ItemStack(SWORD).setHoverName(Component.literal("Ash Blade")));
        World.tick(20);
        World.say(p, "Playful Cloud");
        assertSame(cloud, inv.getItem(4));
        assertSame(kiku, inv.getItem(20));
    }

    @Test
    void lastStandQuoteAwakensAndItsCooldownSurvivesDeath() {
        ServerPlayer p = World.join(1);
        p.setHealth(6);
        p.addEffect(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME.get(), 600, 0, false, false));
        p.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 600, 0, false, false));
        Jjc.vars(p).PlayerCursePower = 100;
        // At 6 health with a cooldown, Strength at amplifier 0 and curse power 100, the quote
        // heals to 16, clears the cooldown, raises Strength to amplifier 2 and sets power to 500.
        World.say(p, "I'm not done yet");
        assertEquals("Awakened", bar(p));
        assertEquals(16, p.m_21223_());
        assertFalse(p.m_21023_(JujutsucraftModMobEffects.COOLDOWN_TIME.get()));
        assertEquals(2, p.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
        assertEquals(500, Jjc.vars(p).PlayerCursePower);
        p.setHealth(5);
        // World.reset sets day time to 1000, so the night quote is refused.
        World.say(p, "The moon is on my side");
        assertEquals("Only at night", bar(p));
        ServerPlayer reborn = World.join(1);
        // restoreFrom carries the old player's cooldown over, so the quote is refused with
        // Cooldown 5:00 and health stays 5.
        reborn.restoreFrom(p);
        p.discard();
        reborn.setHealth(5);
        World.say(reborn, "I'm not done yet");
        assertEquals("Cooldown 5:00", bar(reborn));
        assertEquals(5, reborn.m_21223_());
    }

    @Test
    void rikaAnswersLoveGuardsYutaAndAttacksWhoHeKeepsTalkingNear() {
        ServerPlayer p = World.join(5);
        ServerPlayer rival = World.join(1);
        rival.setPos(5, 0, 0);
        Mob rika = own(new RikaEntity(LEVEL), p, 2, 0);
        World.tick(20);
        World.say(p, "Rika, I love you");
        assertEquals(1, rika.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
        assertTrue(World.bubbles(p).contains("YUUUTAAA!!! I LOVE YOU TOO!!!"));
        World.say(p, "Rika, I love you");
        assertEquals("Cooldown 120s", bar(p));
        assertEquals(1, rika.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
        // Damage from any mob makes Rika call out.
        p.hurt(new DamageSource(new Mob(DOG, LEVEL)), 1);
        assertTrue(World.bubbles(p).contains("WHO HURT YUTA?!"));
        for (int i = 0; i < 4; i++) {
            assertNull(rika.getTarget());
            // Each round records talk worth 4000 for Yuta and waits 20 ticks; Rika has no target
            // through four checks and then targets the rival 5 blocks away.
            Rika.talk(p.getUUID(), 4000);
            World.tick(20);
        }
        assertSame(rival, rika.getTarget());
        assertTrue(World.bubbles(p).contains("WHO ARE YOU TALKING TO, YUTA?!"));
    }

    @Test
    void brotherMakesAStrayChosoLookBefriendAndShout() {
        ServerPlayer p = World.join(21);
        Mob choso = World.spawn(new ChosoEntity(LEVEL), 5, 0, 0);
        World.tick(20);
        // brother turns the unowned Choso toward the player, makes the player his owner and shows
        // two bubbles in order.
        World.say(p, "brother");
        assertSame(p, choso.getLookControl().looking());
        assertEquals(p.getStringUUID(), choso.getPersistentData().getString("OWNER_UUID"));
        assertEquals(List.of("BROTHER", "BIG BROTHER IS HERE!"), World.bubbles(p));
    }

    @Test
    void todoAsksAndJudgesAnswersByPacketOrChat() {
        ServerPlayer p = World.join(1);
        ServerPlayer q = World.join(1);
        p.setPos(300, 0, 0);
        q.setPos(400, 0, 0);
        Mob todo = World.spawn(new TodoAoiEntity(LEVEL), 305, 0, 0);
        Mob other = World.spawn(new TodoAoiEntity(LEVEL), 400, 0, 5);
        World.tick(10);
        assertEquals(List.of("WHAT KIND OF WOMAN IS YOUR TYPE?"), World.bubbles(p));
        assertEquals(1, World.received(p, Net.Ask.class).size());
        Net.CHANNEL.sendToServer(new Net.Answer("Femboys"));
        assertTrue(World.bubbles(p).contains("A MAN OF CULTURE. BROTHER!!!"));
        assertEquals(p.getStringUUID(), todo.getPersistentData().getString("OWNER_UUID"));
        World.say(q, "short");
        assertTrue(World.bubbles(q).contains("BORING."));
        assertSame(q, other.getTarget());
        assertEquals(1, other.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
    }

    @Test
    void todoLeftUnansweredFor240TicksIsBoredAndNeverAsksAgain() {
        ServerPlayer p = World.join(1);
        p.setPos(-300, 0, 0);
        Mob todo = World.spawn(new TodoAoiEntity(LEVEL), -305, 0, 0);
        World.tick(240);
        assertFalse(World.bubbles(p).contains("BORING."));
        World.tick(20);
        assertTrue(World.bubbles(p).contains("BORING."));
        assertSame(p, todo.getTarget());
        World.tick(100);
        assertEquals(1, World.received(p, Net.Ask.class).size());
    }

    @Test
    void judgemanTakesThePleaAndAnnouncesEachVerdictStage() {
        ServerPlayer p = World.join(1);
        Mob owner = World.spawn(World.domain(new Mob(DOG, LEVEL), 0, 0), 5, 0, 0);
        Mob judge = World.spawn(new JudgemanEntity(LEVEL), 3, 0, 0);
        // The player's JUDGE_ENTITY points at the domain owner, and the owner's takada_UUID points
        // at the Judgeman.
        owner.getPersistentData().putString("takada_UUID", judge.getStringUUID());
        p.getPersistentData().putString("JUDGE_ENTITY", owner.getStringUUID());
        World.tick(5);
        assertEquals(List.of(new Net.Bubble(judge.getId(), "HOW DO YOU PLEAD?", 3, 0)), bubblesOver(p, judge));
        assertEquals(1, World.received(p, Net.Ask.class).size());
        World.say(p, "I am not guilty");
        // The plea is run as the command judgeman_answer with its key and stored as judgeman_plea.
        assertEquals(List.of("judgeman_answer plea_deny"), World.HOST.server.m_129892_().ran);
        assertEquals("plea_deny", p.getPersistentData().getString("judgeman_plea"));
        CompoundTag data = owner.getPersistentData();
        // With skill 2719 and cnt2 at 2, stepping cnt1 through 1, 2 and 3 brings the three verdict
        // lines over the Judgeman in order.
        data.putDouble("skill", 2719);
        data.putDouble("cnt2", 2);
        for (int mark = 1; mark <= 3; mark++) {
            data.putDouble("cnt1", mark);
            World.tick(5);
        }
        assertEquals(List.of("HOW DO YOU PLEAD?", "GUILTY.", "CONFISCATION.", "DEATH PENALTY."),
                bubblesOver(p, judge).stream().map(Net.Bubble::text).toList());
    }

    @Test
    void judgeWithoutJudgemanSpeaksItselfAndTakesSilenceAfter320Ticks() {
        ServerPlayer p = World.join(1);
        Mob owner = World.spawn(World.domain(new Mob(DOG, LEVEL), 0, 0), 5, 0, 0);
        p.getPersistentData().putString("JUDGE_ENTITY", owner.getStringUUID());
        World.tick(5);
        assertEquals(List.of("HOW DO YOU PLEAD?"), bubblesOver(p, owner).stream().map(Net.Bubble::text).toList());
        // Nothing has run 320 ticks after the owner is spawned; the silent plea runs by 330.
        World.tick(315);
        assertTrue(World.HOST.server.m_129892_().ran.isEmpty());
        World.tick(10);
        assertEquals(List.of("judgeman_answer plea_silent"), World.HOST.server.m_129892_().ran);
        assertEquals("plea_silent", p.getPersistentData().getString("judgeman_plea"));
    }

    @Test
    void sentencingDomainMutesWordsBabblesAndDropsVoice() {
        ServerPlayer p = World.join(1);
        ServerPlayer q = World.join(1);
        q.setPos(5, 0, 0);
        // A domain of technique 27 centred at x 10 covers p at the origin and q at 5.
        Mob owner = World.domain(new Mob(DOG, LEVEL), 27, 0);
        owner.getPersistentData().putDouble("x_pos_doma", 10);
        World.spawn(owner, 10, 0, 0);
        World.tick(10);
        assertEquals(List.of(new Net.Curse(Curses.MUTE)), World.received(p, Net.Curse.class));
        Net.CHANNEL.sent.clear();
        World.say(p, "Dismantle");
        // Dismantle is not cast, and q sees bubbles over p but never the word itself.
        assertEquals(0, World.skill(p));
        assertFalse(bubblesOver(q, p).isEmpty());
        assertFalse(World.bubbles(q).contains("DISMANTLE"));
        Net.CHANNEL.sent.clear();
        World.tick(40);
        // Over 40 ticks with nothing said, two bubbles with the MUTE effect appear over p.
        assertEquals(2, bubblesOver(q, p).stream().filter(b -> b.effect() == Curses.MUTE).count());
        // A voice frame from the muted player reaches no one.
        Net.CHANNEL.sendToServer(new Net.VoiceUp(new byte[640]));
        assertTrue(World.received(q, Net.VoiceDown.class).isEmpty());
    }

    @Test
    void curseReachesTheRadiusNineTimesWhenAmplifiedSparesTheOwnerAndLifts() {
        ServerPlayer p = World.join(1);
        // At 25 blocks p is outside the curse at amplifier 0 but inside at amplifier 1; removing
        // the domain then sends NONE, and the owner gets no Curse at all.
        p.setPos(25, 0, 0);
        ServerPlayer owner = World.domain(World.join(27), 27, 0);
        World.tick(10);
        assertTrue(World.received(p, Net.Curse.class).isEmpty());
        World.domain(owner, 27, 1);
        World.tick(10);
        owner.m_21195_(DOMAIN);
        World.tick(10);
        assertEquals(List.of(new Net.Curse(Curses.MUTE), new Net.Curse(Curses.NONE)), World.received(p, Net.Curse.class));
        assertTrue(World.received(owner, Net.Curse.class).isEmpty());
    }

    @Test
    void shrineSwallowsChantLinesAndDropsTheOpenChant() {
        ServerPlayer p = World.join(2);
        World.say(p, "two colors meet");
        // Skill 207 shows the open chant before a domain of technique 1 rises at the player's
        // position.
        assertEquals(207, World.skill(p));
        World.spawn(World.domain(new Mob(DOG, LEVEL), 1, 0), 0, 0, 0);
        World.tick(10);
        // Inside the shrine the next line releases the chant and a new line no longer casts, yet
        // both lines still show as bubbles.
        World.say(p, "the threads unwind");
        assertFalse(p.getPersistentData().m_128471_("PRESS_Z"));
        World.tick(3);
        World.say(p, "two colors meet");
        assertEquals(0, World.skill(p));
        assertTrue(World.bubbles(p).containsAll(List.of("THE THREADS UNWIND", "TWO COLORS MEET")));
    }

    @Test
    void domainVoicesShapeTheSpeakersBubbles() {
        ServerPlayer p = World.join(1);
        ServerPlayer near = World.join(1);
        near.setPos(3, 0, 0);
        ServerPlayer far = World.join(1);
        far.setPos(10, 0, 0);
        Mob owner = World.spawn(World.domain(new Mob(DOG, LEVEL), 6, 0), 0, 0, 0);
        World.tick(10);
        World.say(p, "Dismantle");
        // A domain of technique 6 gives the bubble the SHADOW effect and a reach that covers near
        // at 3 but not far at 10; techniques 7, 2 and 8 give BURN, WARP and WATER, read from far's
        // bubbles.
        assertEquals(List.of(new Net.Bubble(p.getId(), "DISMANTLE", 3, Curses.SHADOW)), World.received(near, Net.Bubble.class));
        assertTrue(World.bubbles(far).isEmpty());
        int[][] voices = {{7, Curses.BURN}, {2, Curses.WARP}, {8, Curses.WATER}};
        for (int[] voice : voices) {
            owner.getPersistentData().putDouble("skill_domain", voice[0]);
            World.tick(10);
            World.say(p, "Cleave");
            List<Net.Bubble> got = World.received(far, Net.Bubble.class);
            assertEquals(voice[1], got.get(got.size() - 1).effect());
        }
    }

    private static Mob caster(int skill) {
        // A mob 5 blocks away with the given skill, PRESS_Z set and the cursed technique effect,
        // charging a cast.
        Mob mob = World.spawn(new Mob(DOG, LEVEL), 5, 0, 0);
        mob.getPersistentData().putDouble("skill", skill);
        mob.getPersistentData().m_128379_("PRESS_Z", true);
        mob.addEffect(new MobEffectInstance(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(), 72000, 0, false, false));
        return mob;
    }

    @Test
    void npcAnnouncesItsDomainChantsAsItChargesAndNamesItOnRelease() {
        ServerPlayer p = World.join(1);
        Mob mob = caster(220);
        World.tick(45);
        mob.getPersistentData().m_128379_("PRESS_Z", false);
        World.tick(2);
        int id = mob.getId();
        // Charging 45 ticks with skill 220 shows the domain intro line and both chant lines; the
        // release names it with style 1.
        assertEquals(List.of(new Net.Bubble(id, "DOMAIN EXPANSION: UNLIMITED VOID", 2, 0),
                new Net.Bubble(id, "BEYOND THE EDGE OF SPACE", 0, 0),
                new Net.Bubble(id, "KNOW EVERYTHING DO NOTHING", 0, 0),
                new Net.Bubble(id, "UNLIMITED VOID", 1, 0)), World.received(p, Net.Bubble.class));
    }

    @Test
    void npcReleasingBeforeItsLastLineNamesItQuietly() {
        ServerPlayer p = World.join(1);
        Mob mob = caster(205);
        World.tick(25);
        mob.getPersistentData().m_128379_("PRESS_Z", false);
        World.tick(2);
        // Released after 25 ticks, skill 205 has shown only one chant line, and the name comes
        // with style 3.
        assertEquals(List.of(new Net.Bubble(mob.getId(), "OPEN THE SKY", 0, 0),
                new Net.Bubble(mob.getId(), "CURSED TECHNIQUE LAPSE: BLUE", 3, 0)), World.received(p, Net.Bubble.class));
    }
}
