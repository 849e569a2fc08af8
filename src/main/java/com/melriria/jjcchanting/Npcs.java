package com.melriria.jjcchanting;

import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Shows NPC incantations as bubbles. Non-player mobs that gain the cursed
 * technique effect are watched each server tick: their skill and chant
 * counter decide which line to speak, and releasing Z names the technique.
 */
@Mod.EventBusSubscriber(modid = "jjcchanting")
public final class Npcs {
  private Npcs() {}

  private static final class Watch {
    /** Where in the incantation her counter had reached. */
    int stage;
    /** The key was being held on her last tick. */
    boolean pressed;
    /** The name has been spoken for this casting. */
    boolean named;
    /** The skill being watched; a new one resets the rest. */
    int skill;
  }

  /**
   * Weak keys mean a mob that is never ticked again does not stay in memory; tick also removes
   * mobs that are dead or have lost their skill or effect.
   */
  private static final Map<LivingEntity, Watch> WATCH = new WeakHashMap<>();

  @SubscribeEvent
  public static void added(MobEffectEvent.Added e) {
    LivingEntity mob = e.getEntity();
    // Only server-side, non-player mobs are watched.
    if (mob instanceof Player || mob.m_9236_().m_5776_()) return;
    if (e.getEffectInstance().m_19544_()
        != JujutsucraftModMobEffects.CURSED_TECHNIQUE.get()) return;

    // `putIfAbsent` keeps an existing watch's progress when the effect is
    // applied again.
    WATCH.putIfAbsent(mob, new Watch());
  }

  @SubscribeEvent
  public static void tick(TickEvent.ServerTickEvent e) {
    // This runs once per server tick, at the END phase.
    if (e.phase != TickEvent.Phase.END || WATCH.isEmpty()) return;
    var it = WATCH.entrySet().iterator();
    while (it.hasNext()) {
      var entry = it.next();
      LivingEntity mob = entry.getKey();
      Watch w = entry.getValue();
      // The skill is stored as a double and rounded here; 0 means no skill, and the watch is
      // dropped.
      int skill = (int) Math.round(mob.getPersistentData().m_128459_("skill"));
      if (!mob.m_6084_() || skill == 0
          || !mob.m_21023_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get())) {
        it.remove();
        continue;
      }
      if (skill != w.skill) {
        w.stage = 0;
        w.pressed = false;
        w.named = false;
        w.skill = skill;
        // Skills ending in 20 are domains: announce them once.
        if (skill % 100 == 20) {
          Incantations.Entry domain = Incantations.skill(skill);
          say(mob, domain == null ? "Domain Expansion" : "Domain Expansion: " + domain.name(), 2);
        }
      }

      Incantations.Entry incantation = Incantations.skill(skill);
      if (incantation == null || incantation.lines().isEmpty()) continue;

      // cnt6 counts the incantation lines reached so far.
      int stage = (int) mob.getPersistentData().m_128459_("cnt6");
      if (stage > w.stage && stage <= incantation.lines().size()) {
        say(mob, incantation.lines().get(stage - 1).get(0), 0);
      }
      // Taking the max means a counter that falls back never repeats lines.
      w.stage = Math.max(w.stage, stage);

      // Releasing Z names the technique once: style 1 when every line was
      // spoken, 3 otherwise.
      boolean pressed = mob.getPersistentData().m_128471_("PRESS_Z");
      // The name is spoken on a falling edge: held on the last tick and released now.
      if (w.pressed && !pressed && !w.named) {
        w.named = true;
        say(mob, incantation.name(), w.stage >= incantation.lines().size() ? 1 : 3);
      }
      w.pressed = pressed;
    }
  }

  /** Shows the line to every player within voice range of the mob. */
  private static void say(LivingEntity mob, String spoken, int style) {
    if (!(mob.m_9236_() instanceof ServerLevel level)) return;
    // Quotes are dropped as well as § codes before upper-casing; Net.bubble strips § codes again.
    spoken = spoken.replaceAll("§.|\"", "").trim().toUpperCase(Locale.ROOT);
    double range = Config.RANGE.get();
    for (ServerPlayer to : level.m_6907_())
      if (to.m_20280_(mob) < range * range) Net.bubble(to, mob, spoken, style);
  }

}
