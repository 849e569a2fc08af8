package com.melriria.jjcchanting;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.mcreator.jujutsucraft.entity.JudgemanEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.GetEntityFromUUIDProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The Judgeman's trial: asks the player to plead, passes the plea to JJC's judgeman_answer
 * command and announces the verdict stages as JJC runs them.
 */
@Mod.EventBusSubscriber(modid = "jjcchanting")
public final class Judge {

    /**
     * plea() checks these lists in order, silence before denial before confession, so "not guilty"
     * is a denial.
     */
    private static final List<String> SILENT = List.of("silent", "silence", "nothing", "comment", "fifth");
    private static final List<String> DENY = List.of("not", "never", "innocent", "deny", "denial",
            "didn't", "wasn't", "no", "nope");
    private static final List<String> CONFESS = List.of("guilty", "confess", "confession", "admit",
            "yes", "yeah", "did", "sorry", "me");

    /** player id → their open trial record. */
    private static final Map<UUID, Trial> OPEN = new HashMap<>();

    /**
     * Kept only in memory per player and dropped with forget().
     */
    private static final class Trial {
        final LivingEntity owner;
        final Entity judge;
        int deadline;
        boolean pleaded;
        /** 0 nothing announced, 1 verdict announced, 2 confiscation announced. */
        int stage;

        Trial(LivingEntity owner, Entity judge, int deadline) {
            this.owner = owner;
            this.judge = judge;
            this.deadline = deadline;
        }
    }

    private Judge() {
    }

    /** Is this player standing trial awaiting an answer? */
    public static boolean waiting(ServerPlayer player) {
        var trial = OPEN.get(player.m_20148_());
        return Objects.nonNull(trial) && !trial.pleaded;
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)) return;
        // Server tick count. The deadlines below are in these ticks.
        int now = player.f_8924_.m_129921_();
        // Every fifth tick.
        if (now % 5 != 0) return;
        var data = player.getPersistentData();
        var judgeId = data.m_128461_("JUDGE_ENTITY");
        var trial = OPEN.get(player.m_20148_());
        if (Objects.isNull(trial)) {
            // A trial opens when JUDGE_ENTITY names a living owner whose domain is up.
            if (judgeId.isEmpty()) return;
            if (!(GetEntityFromUUIDProcedure.execute(player.m_9236_(), judgeId) instanceof LivingEntity owner)
                    || !owner.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get()))
                return;
            var judge = GetEntityFromUUIDProcedure.execute(player.m_9236_(),
                    owner.getPersistentData().m_128461_("takada_UUID"));
            // If takada_UUID does not resolve to a JudgemanEntity, the owner speaks instead. The
            // 320 ticks give the player 16 seconds at 20 ticks per second.
            trial = new Trial(owner, judge instanceof JudgemanEntity ? judge : owner, now + 320);
            OPEN.put(player.m_20148_(), trial);
            Todo.say(trial.judge, "HOW DO YOU PLEAD?", 3);
            Net.ask(player, "Answer the judge");
            return;
        }
        // The trial ends once the owner dies or the domain falls.
        if (!trial.owner.m_6084_()
                || !trial.owner.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())) {
            // Dropping the record lets a later JUDGE_ENTITY open a new trial.
            OPEN.remove(player.m_20148_());
            return;
        }
        if (!trial.pleaded) {
            // A cleared JUDGE_ENTITY counts as pleaded; past the deadline, silence is entered.
            if (judgeId.isEmpty()) {
                trial.pleaded = true;
                // 1200 ticks is 60 seconds in which to follow the verdict stages.
                trial.deadline = now + 1200;
            } else if (now > trial.deadline) {
                plead(player, trial, "plea_silent", "...");
            }
            return;
        }
        // Once the verdict window passes, the trial is dropped even if no stage was announced.
        if (now > trial.deadline) {
            OPEN.remove(player.m_20148_());
            return;
        }
        verdict(player, trial);
    }

    /** Enters the player's answer as a plea while a trial waits for one. */
    public static void answer(ServerPlayer player, String answer) {
        var trial = OPEN.get(player.m_20148_());
        if (Objects.isNull(trial) || trial.pleaded) return;
        var plea = plea(answer);
        // Upper-casing uses Locale.ROOT so the line does not vary with the server locale.
        plead(player, trial, plea, plea.equals("plea_silent") ? "..." : answer.toUpperCase(Locale.ROOT));
    }

    /** Maps the answer's words to a plea: silence when empty or silent, denial unless only a confession word is found. */
    static String plea(String answer) {
        var words = Phrases.words(answer);
        // A blank answer counts as silence.
        if (words.isEmpty() || words.stream().anyMatch(SILENT::contains)) return "plea_silent";
        if (words.stream().anyMatch(DENY::contains)) return "plea_deny";
        if (words.stream().anyMatch(CONFESS::contains)) return "plea_confess";
        return "plea_deny";
    }

    /** Records the plea, says the player's line and runs judgeman_answer as the player. */
    private static void plead(ServerPlayer player, Trial trial, String plea, String said) {
        trial.pleaded = true;
        // Pleading starts the same 1200-tick verdict window as a cleared JUDGE_ENTITY.
        trial.deadline = player.f_8924_.m_129921_() + 1200;
        Todo.say(player, said, plea.equals("plea_deny") ? 1 : 0);
        player.f_8924_.m_129892_().m_230957_(player.m_20203_().m_81324_(),
                "judgeman_answer " + plea);
    }

    /** Announces each verdict stage as the owner's cnt1 count advances while skill 2719 runs. */
    private static void verdict(ServerPlayer player, Trial trial) {
        var data = trial.owner.getPersistentData();
        if (data.m_128459_("skill") != 2719.0) return;
        // cnt1 and cnt2 are stored as doubles. The int cast truncates them.
        int mark = (int) data.m_128459_("cnt1");
        int sentence = (int) data.m_128459_("cnt2");
        if (trial.stage == 0 && mark >= 1) {
            trial.stage = 1;
            // cnt2 of -1 gives not guilty. Any other value is announced as guilty.
            Todo.say(trial.judge, sentence == -1 ? "NOT GUILTY." : "GUILTY.", 2);
            // Only cnt2 values 0 and 2 go on to a sentence.
            if (sentence != 0 && sentence != 2) OPEN.remove(player.m_20148_());
        } else if (trial.stage == 1 && mark >= 2) {
            trial.stage = 2;
            Todo.say(trial.judge, "CONFISCATION.", 2);
            // Only cnt2 value 2 goes on to the death penalty stage.
            if (sentence != 2) OPEN.remove(player.m_20148_());
        } else if (trial.stage == 2 && mark >= 3) {
            Todo.say(trial.judge, "DEATH PENALTY.", 2);
            OPEN.remove(player.m_20148_());
        }
    }

    /**
     * Removes the player's trial record, if any.
     */
    public static void forget(UUID player) {
        OPEN.remove(player);
    }
}
