package com.melriria.jjcchanting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Tracks which domain curse each player is under, taken from the voice of the
 * incantation of the domain they stand in.
 */
public final class Curses {
  /**
   * Curse codes sent to the client with Net.curse. NONE is never stored in the map.
   */
  public static final int NONE = 0;
  public static final int MUTE = 1;
  public static final int SLICE = 2;
  public static final int SHADOW = 3;
  public static final int BURN = 4;
  public static final int WARP = 5;
  public static final int WATER = 6;
  /**
   * Glyph pool for gibberish, so the noise never contains lower case letters.
   */
  private static final String NOISE = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!?#%&*";

  /**
   * A missing key means NONE.
   */
  private static final Map<UUID, Integer> CURSES = new ConcurrentHashMap<>();
  private static final Random RANDOM = new Random();
  /** Domain owners per dimension, cached for one tick. */
  private static final Map<ResourceKey<Level>, List<LivingEntity>> OWNERS = new HashMap<>();
  /**
   * -1 matches no tick, so the first owners call always rebuilds.
   */
  private static int ownersAt = -1;

  private Curses() {}

  /** The curse a player is under, NONE means none. */
  public static int of(UUID id) {
    return CURSES.getOrDefault(id, NONE);
  }

  /**
   * Voices not listed here, including any typos in the data files, give NONE.
   */
  private static int code(String voice) {
    return switch (voice) {
      case "mute" -> MUTE;
      case "slice" -> SLICE;
      case "shadow" -> SHADOW;
      case "burn" -> BURN;
      case "warp" -> WARP;
      case "water" -> WATER;
      default -> NONE;
    };
  }

  /** Re-checked every half second, changes are sent to the player. */
  static void tick(ServerPlayer player, int now) {
    // 10 ticks is half a second at 20 ticks per second.
    if (now % 10 != 0) {
      return;
    }
    int curse = find(player, now);
    // Both remove and put return the previous value, so one call both updates the map and yields
    // the old curse.
    Integer old = curse == NONE ? CURSES.remove(player.m_20148_()) : CURSES.put(player.m_20148_(), curse);
    // Sends only on a change. Leaving a SLICE domain gives old 2 and curse 0, so NONE is sent
    // once.
    if ((old == null ? NONE : old) != curse) {
      Net.curse(player, curse);
    }
    // Muted players babble on anyway, hearers understand nothing.
    if (curse == MUTE && now % 20 == 0) {
      double range = Config.RANGE.get();
      // Length is 10 to 29 glyphs, new each second.
      String noise = gibberish(10 + RANDOM.nextInt(20));
      for (ServerPlayer other : player.m_284548_().m_6907_()) {
        // Squared distances skip the square root. The speaker is at distance 0, so he receives his
        // own bubble too.
        if (other.m_20280_(player) < range * range) {
          Net.bubble(other, player, noise, 1, 1);
        }
      }
    }
  }

  private static List<LivingEntity> owners(ServerLevel level, int now) {
    // The first call in a new tick clears every dimension. Later calls in the same tick, for any
    // player, reuse the scan.
    if (now != ownersAt) {
      ownersAt = now;
      OWNERS.clear();
    }
    return OWNERS.computeIfAbsent(level.m_46472_(), key -> {
      List<LivingEntity> out = new ArrayList<>();
      for (Entity entity : level.m_8583_()) {
        // Scans every entity of the level once per tick and dimension and keeps those Jjc reports
        // as in a domain.
        if (entity instanceof LivingEntity living && Jjc.inDomain(living)) {
          out.add(living);
        }
      }
      return out;
    });
  }

  /** The curse of the first foreign domain the player stands in, amplified domains reach nine times as far. */
  private static int find(ServerPlayer player, int now) {
    List<LivingEntity> owners = owners(player.m_284548_(), now);
    if (owners.isEmpty()) {
      return NONE;
    }
    // One shared radius for all domains, read from the world-wide map variables.
    double radius = JujutsucraftModVariables.MapVariables.get(player.m_9236_()).DomainExpansionRadius;
    for (LivingEntity owner : owners) {
      if (owner == player) {
        continue;
      }
      CompoundTag data = owner.getPersistentData();
      Vec3 center = new Vec3(data.m_128459_("x_pos_doma"), data.m_128459_("y_pos_doma"),
          data.m_128459_("z_pos_doma"));
      MobEffectInstance effect = owner.m_21124_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get());
      // Amplified domains reach nine times as far: a radius of 16 becomes 144, and the check below
      // adds one block of slack.
      double reach = effect != null && effect.m_19564_() > 0 ? radius * 9 : radius;
      if (player.m_20182_().m_82554_(center) > reach + 1) {
        continue;
      }
      // skill_domain is stored as a double and rounded first, so 2.0 looks up skill 220.
      Incantations.Entry entry = Incantations.skill((int) Math.round(
          data.m_128459_("skill_domain")) * 100 + 20);
      // The first owner in scan order whose incantation has a voice wins. A domain without one
      // falls through to the next owner.
      if (entry != null && !entry.voice().isEmpty()) {
        return code(entry.voice());
      }
    }
    return NONE;
  }

  /** Random glyphs with spaces between them, trimmed. */
  public static String gibberish(int length) {
    StringBuilder out = new StringBuilder();
    for (int i = 0; i < length; i++) {
      // The first glyph is never a space and later ones are spaces one time in five. Spaces can
      // repeat, and trimming can shorten the result below length.
      out.append(i > 0 && RANDOM.nextInt(5) == 0 ? ' '
          : NOISE.charAt(RANDOM.nextInt(NOISE.length())));
    }
    return out.toString().trim();
  }

  public static void forget(UUID id) {
    CURSES.remove(id);
    // Also drops the owner cache, so the next owners call rescans.
    OWNERS.clear();
    ownersAt = -1;
  }
}
