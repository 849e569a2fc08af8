package com.melriria.jjcchanting;

import java.util.Comparator;

import net.mcreator.jujutsucraft.entity.ChosoEntity;
import net.minecraft.server.level.ServerPlayer;

/**
 * Lets a Choso near a player of technique 21 greet him as his brother.
 */
public final class Choso {
  private Choso() {}

  /** The nearest living Choso within 16 blocks that the player does not own, only for technique 21. */
  static ChosoEntity near(ServerPlayer player) {
    // Only technique 21 gets a Choso. Every other player gets null.
    if (Jjc.technique(player) != 21) {
      return null;
    }
    String id = player.m_20149_();
    // Choso whose OWNER_UUID equals the player's m_20149_ string are left out. The smallest
    // player::m_20280_ value wins.
    return player.m_284548_().m_6443_(ChosoEntity.class, player.m_20191_().m_82400_(16),
        mob -> mob.m_6084_() && !id.equals(mob.getPersistentData().m_128461_("OWNER_UUID")))
        .stream().min(Comparator.comparingDouble(player::m_20280_)).orElse(null);
  }

  /** Makes the nearest Choso look at the player, befriend him and shout. */
  static void brother(ServerPlayer player) {
    ChosoEntity choso = near(player);
    // With no Choso in range, nothing happens.
    if (choso == null) {
      return;
    }
    choso.m_21563_().m_148051_(player);
    Todo.befriend(choso, player);
    Todo.say(choso, "BIG BROTHER IS HERE!", 1);
  }
}
