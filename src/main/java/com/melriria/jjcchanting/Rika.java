/*
 * Gives a player's Rika summon speech and temper. The tick handler, the hurt handler and love each
 * find the nearest Rika through of and answer with bubbles from say, keeping per-player state in a
 * Mood made on first use and dropped by forget. talk adds speech time that the tick handler drains
 * once per 20 ticks; enough of it near another player sends Rika at that rival, and she is
 * recalled 80 ticks later.
 */
package com.melriria.jjcchanting;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.jujutsucraft.entity.Rika2Entity;
import net.mcreator.jujutsucraft.entity.RikaEntity;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jjcchanting")
public final class Rika {

    private static final List<String> LINES = List.of("YUUUTAAA...", "I LOVE YUTA", "DON'T TOUCH YUTA", "YUTA IS MINE",
            "PLAY WITH ME, YUTA", "I'LL PROTECT YUTA", "YUTA... YUTA...", "WHERE ARE YOU GOING, YUTA?");

    private static final class Mood {
        /**
         * Times are server ticks; the negative starts let the first outburst and first hurt
         * reaction pass their cooldowns, and next 0 means no idle line is scheduled yet.
         */
        int next, jealousAt = -10000, calmAt, loveAt = -10000, hurtAt = -1000;
        double jealousy;
        Mob rage;
    }

    private static final Map<UUID, Mood> MOODS = new HashMap<>();
    private static final Map<UUID, Integer> TALK = new ConcurrentHashMap<>();
    private static final Random RANDOM = new Random();

    private Rika() {
    }

    public static boolean is(Mob mob) {
        return mob instanceof RikaEntity || mob instanceof Rika2Entity;
    }

    public static Mob of(ServerPlayer player) {
        // Null when Jjc.has(player, 5) is false or no owned Rika is among Summons.of; otherwise
        // the closest one.
        if (!Jjc.has(player, 5)) return null;
        return Summons.of(player).stream().filter(Rika::is)
                .min(Comparator.comparingDouble(mob -> mob.distanceTo(player))).orElse(null);
    }

    public static void talk(UUID player, int millis) {
        TALK.merge(player, millis, Integer::sum);
    }

    private static Mood mood(ServerPlayer player) {
        return MOODS.computeIfAbsent(player.getUUID(), id -> new Mood());
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        int tick = player.server.getTickCount();
        // Offset by entity id to spread players out: at tick 1000, id 20 runs (1020 % 20 == 0) and
        // id 7 waits.
        if ((tick + player.getId()) % 20 != 0) return;

        Mood mood = mood(player);
        int spoken = TALK.getOrDefault(player.getUUID(), 0);
        // Drained before any early return, so speech never carries into a later check.
        TALK.remove(player.getUUID());

        // Recall happens on the first check at or after calmAt, so up to 20 ticks late.
        if (mood.rage != null && tick >= mood.calmAt) {
            if (mood.rage.isAlive()) Summons.recall(mood.rage, player);
            mood.rage = null;
        }

        Mob rika = of(player);
        if (rika == null) {
            mood.jealousy = 0;
            return;
        }

        // The first idle line comes 300 to 699 ticks out, then 600 to 1199 ticks after each line.
        if (mood.next == 0) mood.next = tick + 300 + RANDOM.nextInt(400);
        if (tick >= mood.next) {
            mood.next = tick + 600 + RANDOM.nextInt(600);
            say(rika, LINES.get(RANDOM.nextInt(LINES.size())), 0);
        }

        ServerPlayer rival = player.serverLevel().players().stream().filter(p -> p != player && !p.isSpectator()
                && p.distanceTo(player) < 10 && player.canHarmPlayer(p))
                .min(Comparator.comparingDouble(p -> p.distanceTo(player))).orElse(null);

        // 3000 ms of speech with a rival near adds 3.0; any check without both decays by 0.5,
        // floored at 0, so reaching 15 takes about 15 seconds of close talk.
        if (spoken > 0 && rival != null) {
            mood.jealousy += spoken / 1000.0;
        } else {
            mood.jealousy = Math.max(0, mood.jealousy - 0.5);
        }

        // Also needs 1200 ticks since the last outburst; zeroing jealousy stops an immediate
        // repeat.
        if (Config.RIKA_JEALOUSY.get() && rival != null && mood.jealousy >= 15 && tick - mood.jealousAt >= 1200) {
            mood.jealousy = 0;
            mood.jealousAt = tick;
            mood.rage = rika;
            mood.calmAt = tick + 80;
            say(rika, "WHO ARE YOU TALKING TO, YUTA?!", 1);
            Summons.attack(rika, rival);
        }
    }

    @SubscribeEvent
    public static void hurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getSource().getEntity() == null) return;
        Mood mood = mood(player);
        int tick = player.server.getTickCount();
        // At most one reaction per 200 ticks; hurtAt is stamped only when a Rika is there to
        // speak.
        if (tick - mood.hurtAt < 200) return;
        Mob rika = of(player);
        if (rika == null) return;
        mood.hurtAt = tick;
        say(rika, "WHO HURT YUTA?!", 1);
    }

    public static void love(ServerPlayer player) {
        Mob rika = of(player);
        if (rika == null) return;
        Mood mood = mood(player);
        int tick = player.server.getTickCount();
        // Ticks left on the cooldown: loveAt 1000, a 30 s cooldown and tick 1200 give 400.
        int wait = mood.loveAt + Config.RIKA_LOVE_COOLDOWN.get() * 20 - tick;
        if (wait > 0) {
            // Rounds up to whole seconds: 21 ticks left shows 2s.
            player.displayClientMessage(Component.literal("Cooldown " + ((wait + 19) / 20) + "s"), true);
            say(rika, "...", 0);
            return;
        }
        mood.loveAt = tick;
        say(rika, "YUUUTAAA!!! I LOVE YOU TOO!!!", 2);
        boost(rika, MobEffects.DAMAGE_BOOST, 2);
        boost(rika, MobEffects.MOVEMENT_SPEED, 1);
        boost(rika, MobEffects.DAMAGE_RESISTANCE, 1);
    }

    private static void boost(Mob rika, MobEffect effect, int amount) {
        MobEffectInstance current = rika.getEffect(effect);
        // Starts at amount - 1 (amplifier 1, Strength II, for amount 2) or goes amount above the
        // active level; each call renews 600 ticks.
        int amplifier = current == null ? amount - 1 : current.getAmplifier() + amount;
        rika.addEffect(new MobEffectInstance(effect, 600, amplifier, false, true));
    }

    private static void say(Mob rika, String line, int style) {
        double range = Config.RANGE.get();
        for (ServerPlayer player : ((ServerLevel) rika.level()).players()) {
            if (player.distanceToSqr(rika) < range * range) Net.bubble(player, rika, line, style, 0);
        }
    }

    public static void forget(UUID player) {
        MOODS.remove(player);
        TALK.remove(player);
    }
}
