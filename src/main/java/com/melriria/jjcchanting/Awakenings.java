/*
 * Loads awakening quotes from JSON data files on every resource reload and replaces the whole list
 * at once, then calls Chanter.reload. `of` picks the entries for a technique, and `trigger` runs
 * one entry. `trigger` first checks the health threshold, the night rule and a cooldown kept in
 * the player's persisted NBT. Only then does it heal, clear the two cooldown effects, stack the
 * boosts and raise cursed energy.
 */
package com.melriria.jjcchanting;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Anime quotes that awaken you at low health.
 * Entries are loaded from the awakenings json files.
 */
public final class Awakenings extends SimpleJsonResourceReloadListener {
  /** An awakening quote, technique 0 fits every technique. */
  public record Entry(String quote, List<String> aliases, int technique, double health, boolean night,
                      double energy, double heal, List<Boost> boosts) {}

  /** A status effect boost, amplifier counts from zero so 2 is effect III. */
  public record Boost(MobEffect effect, int amplifier, int ticks) {}

  /**
   * Key in the persisted compound holding the game time of the last awakening, shared by every
   * entry.
   */
  private static final String USED = "jjcchanting_awakened";

  /**
   * Replaced as a whole in apply and never changed in place, so `of` sees either the old list or
   * the new one; it is empty until the first reload.
   */
  private static List<Entry> entries = List.of();

  public Awakenings() {
    // Each JSON file in the "awakenings" data folder becomes one entry, keyed by its resource id.
    super(new Gson(), "awakenings");
  }

  /** Entries that fit the technique, includes the general ones. */
  public static List<Entry> of(int technique) {
    // Entries with technique 0 are added for every technique, so of(21) returns the technique 0
    // and technique 21 entries.
    return entries.stream().filter(entry -> entry.technique() == 0 || entry.technique() == technique).toList();
  }

  @Override
  protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager,
                       ProfilerFiller profiler) {
    // Filled separately and swapped in at the end, so a reload never exposes a half-parsed list.
    List<Entry> loaded = new ArrayList<>();
    files.forEach((id, json) -> {
      try {
        JsonObject object = json.getAsJsonObject();
        List<String> aliases = new ArrayList<>();
        for (JsonElement text : GsonHelper.m_13832_(object, "aliases", new JsonArray())) {
          aliases.add(text.getAsString());
        }
        List<Boost> boosts = new ArrayList<>();
        for (JsonElement element : GsonHelper.m_13832_(object, "effects", new JsonArray())) {
          JsonObject row = element.getAsJsonObject();
          MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(
              new ResourceLocation(GsonHelper.m_13906_(row, "effect")));
          if (effect != null) {
            // Seconds become ticks at 20 per second, so the defaults give amplifier 0 (level I)
            // for 200 ticks.
            boosts.add(new Boost(effect, GsonHelper.m_13824_(row, "amplifier", 0),
                GsonHelper.m_13824_(row, "seconds", 10) * 20));
          }
        }
        // The quote is required and a missing one skips the file. With the defaults, health 1.0
        // allows any health, and energy 0 and heal 0 switch those steps off.
        loaded.add(new Entry(
            GsonHelper.m_13906_(object, "quote"), aliases, GsonHelper.m_13824_(object, "technique", 0),
            GsonHelper.m_144742_(object, "health", 1.0), GsonHelper.m_13855_(object, "night", false),
            GsonHelper.m_144742_(object, "energy", 0.0), GsonHelper.m_144742_(object, "heal", 0.0), boosts));
      } catch (RuntimeException error) {
        // One bad file is logged and skipped, and the others still load.
        JjcChanting.LOG.warn("Skipped awakening {}: {}", id, error.getMessage());
      }
    });
    entries = loaded;
    // Runs only after the swap, so Chanter reads the new entries.
    Chanter.reload();
  }

  /** Runs an awakening. True when it applied. */
  public static boolean trigger(ServerPlayer player, Awakenings.Entry entry) {
    // Fails above the threshold. With a maximum of 20 and health 0.3, the player must be at 6 or
    // below.
    if (player.m_21223_() > player.m_21233_() * entry.health()) {
      return false;
    }
    if (entry.night() && !player.m_9236_().m_46462_()) {
      player.m_5661_(Component.m_237113_("Only at night"), true);
      return false;
    }
    CompoundTag store = player.getPersistentData().m_128469_(ServerPlayer.PERSISTED_NBT_TAG);
    long now = player.f_8924_.m_129783_().m_46467_();
    // The 20L keeps the tick sum in long arithmetic.
    long ready = store.m_128454_(USED) + Config.AWAKEN_COOLDOWN.get() * 20L;
    // The has-key check is needed because a missing key reads as 0, which would block awakenings
    // early in a fresh world.
    if (store.m_128441_(USED) && ready > now) {
      // Rounds up to whole seconds: 21 ticks left gives 2. Then 125 seconds shows as 2:05.
      long seconds = (ready - now + 19) / 20;
      player.m_5661_(Component.m_237113_(
          "Cooldown " + seconds / 60 + ":" + String.format("%02d", seconds % 60)), true);
      return false;
    }
    // The cooldown starts before any effect is applied.
    store.m_128356_(USED, now);
    // Stored back, the compound is a new one when it was missing.
    player.getPersistentData().m_128365_(ServerPlayer.PERSISTED_NBT_TAG, store);
    if (entry.heal() > 0) {
      // The heal is a fraction of the maximum: heal 0.5 with a maximum of 20 heals 10.
      player.m_5634_(player.m_21233_() * (float) entry.heal());
    }
    // Clears the technique cooldowns.
    player.m_21195_(JujutsucraftModMobEffects.COOLDOWN_TIME.get());
    player.m_21195_(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get());
    for (Awakenings.Boost boost : entry.boosts()) {
      MobEffectInstance current = player.m_21124_(boost.effect());
      // Stacks on an active effect. A current amplifier of 1 (II) plus a boost of 2 plus 1 gives 4
      // (V). The duration becomes the boost's ticks.
      int amplifier = current == null ? boost.amplifier() : current.m_19564_() + boost.amplifier() + 1;
      player.m_7292_(new MobEffectInstance(boost.effect(), boost.ticks(), amplifier, false, true));
    }
    JujutsucraftModVariables.PlayerVariables vars = Jjc.vars(player);
    if (vars != null && entry.energy() > 0) {
      // Only raises the energy, never lowers it. With a maximum of 1000 and energy 0.5, the result
      // is at least 500. The sync pushes the new value to the client.
      vars.PlayerCursePower = Math.max(vars.PlayerCursePower, vars.PlayerCursePowerMAX * entry.energy());
      vars.syncPlayerVariables(player);
    }
    player.m_5661_(Component.m_237113_("Awakened"), true);
    return true;
  }
}
