package com.melriria.jjcchanting;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.mcreator.jujutsucraft.entity.TodoAoiEntity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jjcchanting")
public final class Todo {

    /**
     * Persistent key holding the UUIDs of players already asked, each followed by ';'.
     */
    private static final String ASKED = "jjcchanting_asked";

    private static final List<String> TALL = List.of("tall", "taller", "giant", "huge");
    private static final List<String> BUTT = List.of("butt", "ass", "booty", "bum", "behind", "hips", "thick", "rear");
    private static final List<String> FEMBOY = List.of("femboy", "femboi", "femmeboy", "fanboy");

    /**
     * deadline is the server tick after which silence counts as a boring answer.
     */
    private record Question(Mob todo, int deadline) {
    }

    private static final Map<UUID, Question> OPEN = new HashMap<>();

    private Todo() {
    }

    public static boolean waiting(ServerPlayer player) {
        return OPEN.containsKey(player.getUUID());
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        int tick = player.server.getTickCount();
        // Uses the global tick, so every player is checked on the same ticks.
        if (tick % 10 != 0) return;
        if (player.isSpectator()) {
            // A spectator's open question is dropped without any verdict.
            OPEN.remove(player.getUUID());
            return;
        }

        Question open = OPEN.get(player.getUUID());
        if (open != null) {
            if (!open.todo().isAlive() || tick > open.deadline()) judge(player, open.todo(), null);
            return;
        }

        String me = player.getStringUUID();
        TodoAoiEntity todo = player.serverLevel().getEntitiesOfClass(TodoAoiEntity.class,
                player.getBoundingBox().inflate(8), mob -> mob.isAlive()
                        && !mob.getPersistentData().getString(ASKED).contains(me)
                        && !me.equals(mob.getPersistentData().getString("OWNER_UUID"))).stream().findFirst().orElse(null);
        if (todo == null) return;

        todo.getPersistentData().putString(ASKED, todo.getPersistentData().getString(ASKED) + me + ";");
        todo.getLookControl().setLookAt(player);
        OPEN.put(player.getUUID(), new Question(todo, tick + 240));
        say(todo, "WHAT KIND OF WOMAN IS YOUR TYPE?", 1);
        Net.ask(player, "Answer Todo");
    }

    public static void answer(ServerPlayer player, String answer) {
        Question open = OPEN.get(player.getUUID());
        if (open == null) return;
        Chanter.speak(player, answer.toUpperCase(Locale.ROOT));
        judge(player, open.todo(), verdict(answer));
    }

    static String verdict(String answer) {
        List<String> words = Phrases.words(answer);
        // Boy matches on the words boy or boys, or on any FEMBOY term inside the words run
        // together, so a split fem boy still matches.
        boolean boy = words.contains("boy") || words.contains("boys")
                || FEMBOY.stream().anyMatch(String.join("", words)::contains);
        if (boy) return "A MAN OF CULTURE. BROTHER!!!";
        // Needs both a tall word and a butt word; a tall word alone gives null.
        if (words.stream().anyMatch(TALL::contains) && words.stream().anyMatch(BUTT::contains)) return "BROTHER!!!";
        return null;
    }

    private static void judge(ServerPlayer player, Mob todo, String cheer) {
        OPEN.remove(player.getUUID());
        if (!todo.isAlive()) return;
        if (cheer != null) {
            say(todo, cheer, 2);
            befriend(todo, player);
            return;
        }
        say(todo, "BORING.", 3);
        Summons.attack(todo, player);
        // Amplifier 1 is Strength II, for 600 ticks.
        todo.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 600, 1, false, true));
    }

    static void befriend(Mob mob, ServerPlayer player) {
        CompoundTag data = mob.getPersistentData();
        double friend = player.getPersistentData().getDouble("friend_num");
        // friend_num 0 means the player has none yet; the random value is stored once and reused
        // for every mob they befriend.
        if (friend == 0) {
            friend = Math.random();
            player.getPersistentData().putDouble("friend_num", friend);
        }
        data.putString("OWNER_UUID", player.getStringUUID());
        data.putDouble("friend_num", friend);
        data.putDouble("friend_num_worker", friend);
        data.putString("TARGET_UUID", "");
        // Clears the vanilla target only when it is this player.
        if (mob.getTarget() == player) mob.setTarget(null);
    }

    static void say(Entity speaker, String text, int style) {
        double range = Config.RANGE.get();
        for (ServerPlayer player : ((ServerLevel) speaker.level()).players()) {
            if (player.distanceToSqr(speaker) < range * range) Net.bubble(player, speaker, text, style, 0);
        }
    }

    public static void forget(UUID player) {
        OPEN.remove(player);
    }
}
