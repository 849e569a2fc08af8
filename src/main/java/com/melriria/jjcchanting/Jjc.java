package com.melriria.jjcchanting;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.KeyChangeTechniqueOnKeyPressedProcedure;
import net.mcreator.jujutsucraft.procedures.StartCursedTechniqueProcedure;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Calls into JJC: one place ties the mod to its internals. */
public final class Jjc {

    /** The player's technique id (their second one while SecondTechnique is set). */
    public static int technique(ServerPlayer player) {
        var vars = vars(player);
        if (vars == null) return 0;
        // Technique ids are stored as doubles and rounded here, so 5.0 gives 5.
        return (int) Math.round(vars.SecondTechnique
                ? vars.PlayerCurseTechnique2 : vars.PlayerCurseTechnique);
    }

    /** True when the player holds the technique in either slot. */
    public static boolean has(ServerPlayer player, int technique) {
        var vars = vars(player);
        return vars != null && (vars.PlayerCurseTechnique == technique
                || vars.PlayerCurseTechnique2 == technique);
    }

    /** True when the name is one of JJC's basic attacks in the current language. */
    public static boolean basic(String name) {
        // Translated names are rebuilt whenever the language instance changes.
        if (basics == null || Language.m_128107_() != basicsFor) {
            basicsFor = Language.m_128107_();
            basics = new HashSet<>();
            for (var key : BASIC) {
                basics.add(Component.m_237115_("jujutsu.technique." + key).getString());
            }
        }
        return basics.contains(name);
    }

    /**
     * Translation keys under "jujutsu.technique." for the basic attacks. basic() compares names
     * against their translated text.
     */
    private static final List<String> BASIC = List.of("attack1", "attack2", "attack3", "attack4",
            "attack5", "attack6", "attack7", "attack8", "attack9", "kick", "flying_kick");
    private static Set<String> basics;
    private static Language basicsFor;

    private Jjc() {
    }

    /** JJC's player variables capability, or null when absent. */
    public static JujutsucraftModVariables.PlayerVariables vars(ServerPlayer player) {
        return player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(null);
    }

    /** True while a technique is running: a skill is set and the cursed technique effect is on. */
    public static boolean casting(ServerPlayer player) {
        // Both must hold: a nonzero "skill" value alone does not count as casting.
        return player.getPersistentData().m_128459_("skill") != 0.0
                && player.m_21023_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());
    }

    /** True while the domain expansion effect has more than 10 ticks left. */
    public static boolean inDomain(LivingEntity entity) {
        var effect = entity.m_21124_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get());
        // Requiring more than 10 ticks means a domain that is about to end does not count.
        return Objects.nonNull(effect) && effect.m_19557_() > 10;
    }

    /** True when another living entity within 48 blocks is in a domain. */
    public static boolean rivalDomain(LivingEntity entity) {
        return !entity.m_9236_().m_6443_(LivingEntity.class,
                entity.m_20191_().m_82400_(48), other ->
                        other != entity && Jjc.inDomain(other)).isEmpty();
    }

    /** Sets JJC's PRESS_Z flag: the technique key held or released. */
    public static void press(ServerPlayer player, boolean held) {
        player.getPersistentData().m_128379_("PRESS_Z", held);
    }

    /** The active cast's phase counter (cnt6). */
    public static double stage(ServerPlayer player) {
        return player.getPersistentData().m_128459_("cnt6");
    }

    /** Resets the current stage's tick counter (cnt5). */
    public static void holdStage(ServerPlayer player) {
        player.getPersistentData().m_128347_("cnt5", 0.0);
    }

    /** Raises the current stage's tick counter (cnt5) to at least 20. */
    public static void rushStage(ServerPlayer player) {
        var data = player.getPersistentData();
        // For example, 7 becomes 20 and 35 stays 35.
        data.m_128347_("cnt5", Math.max(20.0, data.m_128459_("cnt5")));
    }

    /** JJC's physical-attack flag. */
    public static boolean physical(ServerPlayer player) {
        var vars = vars(player);
        return Objects.nonNull(vars) && vars.PhysicalAttack;
    }

    /** Runs JJC's technique-change key procedure for the player. */
    private static void change(ServerPlayer player) {
        KeyChangeTechniqueOnKeyPressedProcedure.execute(player.m_9236_(),
                player.m_20185_(), player.m_20186_(), player.m_20189_(), player);
    }

    /** A slot that answered a scan: its English name and whether it is a basic attack. */
    public record Slot(int slot, String name, boolean basic) {
    }

    /** The player being scanned, while a scan runs. */
    public static Entity scanning;

    /** Selects every slot from 3 to 21 and keeps those JJC accepts; the selection is restored afterwards. */
    public static List<Slot> scan(ServerPlayer player) {
        var slots = new ArrayList<Slot>();
        var vars = vars(player);
        if (vars == null) return slots;
        var keep = vars.PlayerSelectCurseTechnique;
        var name = vars.PlayerSelectCurseTechniqueName;
        var cost = vars.PlayerSelectCurseTechniqueCost;
        // This is cleared in the finally block, so it does not stay set if a JJC procedure throws.
        scanning = player;
        try {
            for (int i = 3; i <= 21; i++) {
                vars.PlayerSelectCurseTechnique = i;
                // Set before every change call, including the restore below.
                vars.noChangeTechnique = true;
                change(player);
                // JJC rejects a slot by moving the selection, so only slots it left in place are
                // kept.
                if (vars.PlayerSelectCurseTechnique == i) {
                    slots.add(new Slot(i, English.of(vars.PlayerSelectCurseTechniqueName),
                            vars.PhysicalAttack && basic(vars.PlayerSelectCurseTechniqueName)));
                }
            }
            // The cost is not written back here. The check after the finally block catches any
            // difference in it.
            vars.PlayerSelectCurseTechnique = keep;
            vars.PlayerSelectCurseTechniqueName = name;
            vars.noChangeTechnique = true;
            change(player);
        } finally {
            scanning = null;
        }
        // Sync only when the restore did not bring the selection back exactly.
        if (vars.PlayerSelectCurseTechnique != keep || vars.PlayerSelectCurseTechniqueCost != cost
                || !Objects.equals(vars.PlayerSelectCurseTechniqueName, name))
            vars.syncPlayerVariables(player);
        return slots;
    }

    /** A stored cursed spirit and how many the player holds. */
    public record Spirit(String name, int count) {
    }

    /** The spirits in the player's data_cursed_spirit_manipulation entries, up to the first empty one. */
    public static List<Spirit> spirits(ServerPlayer player) {
        var out = new ArrayList<Spirit>();
        var data = player.getPersistentData();
        // Numbering starts at 1 and stops at the first entry that reads 0.0, and never goes past
        // entry 9999.
        for (int i = 1; i < 10000; i++) {
            var key = "data_cursed_spirit_manipulation" + i;
            if (data.m_128459_(key) == 0.0) break;
            int count = (int) Math.round(data.m_128459_(key + "_num"));
            var name = data.m_128461_(key + "_name");
            // Entries with no count or no name are skipped, but they do not end the loop.
            if (count > 0 && !name.isEmpty()) out.add(new Spirit(name, count));
        }
        return out;
    }

    /** Selects the spirit in slot 12 and starts it as the technique key does (technique 18 only). */
    public static boolean release(ServerPlayer player, Spirit spirit) {
        var vars = vars(player);
        if (Objects.isNull(vars) || casting(player) || technique(player) != 18) return false;
        // Names take the form "<name> ×<count>". The check uses only the prefix, so a changed
        // count is still accepted.
        var want = spirit.name() + " ×";
        vars.PlayerSelectCurseTechnique = 12;
        vars.PlayerSelectCurseTechniqueName = want + spirit.count();
        vars.noChangeTechnique = true;
        change(player);
        // Start only if JJC kept the selection on this spirit.
        if (vars.PlayerSelectCurseTechnique != 12 || !vars.PlayerSelectCurseTechniqueName.startsWith(want))
            return false;
        // Unlike start(), PRESS_Z is released right after the start, whatever the result.
        press(player, true);
        StartCursedTechniqueProcedure.execute(player.m_9236_(), player.m_20185_(), player.m_20186_(),
                player.m_20189_(), player);
        press(player, false);
        return casting(player);
    }

    /** A carried technique copy: its item's skill id and the item's name. */
    public record Copy(int skill, String name) {
    }

    /** True when the stack is a copied technique item with a skill set. */
    private static boolean copied(ItemStack stack) {
        return stack.m_41720_() == JujutsucraftModItems.COPIED_CURSED_TECHNIQUE.get()
                && stack.m_41784_().m_128459_("skill") > 0;
    }

    /** The copies in the main inventory, one per skill id, named from the item with formatting stripped. */
    public static List<Copy> copies(ServerPlayer player) {
        // Only players holding technique 5 in either slot get any copies.
        if (!has(player, 5)) return List.of();
        var out = new ArrayList<Copy>();
        var inventory = player.m_150109_();
        // Slots 0 to 35 are the main inventory.
        for (int i = 0; i < 36; i++) {
            var item = inventory.m_8020_(i);
            if (!copied(item)) continue;
            var copy = new Copy((int) Math.round(item.m_41783_().m_128459_("skill")),
                    English.of(item.m_41786_().getString()).replaceAll("§.", "").trim());
            // Only the first copy found for each skill id is kept.
            if (out.stream().noneMatch(have -> have.skill() == copy.skill())) out.add(copy);
        }
        return out;
    }

    /**
     * Uses the first unused copy of the skill as if held in the main hand: the item is swapped
     * into the selected slot for the use and the slots are put back afterwards.
     */
    public static boolean copy(ServerPlayer player, int skill) {
        if (vars(player) == null || casting(player)) return false;
        var inventory = player.m_150109_();
        for (int i = 0; i < 36; i++) {
            var item = inventory.m_8020_(i);
            if (!copied(item) || Math.round(item.m_41783_().m_128459_("skill")) != skill
                    || item.m_41783_().m_128471_("Used")) continue;
            int hand = inventory.selected;
            var held = inventory.m_8020_(hand);
            inventory.m_6836_(hand, item);
            // When the copy is already in the selected slot, nothing is swapped.
            if (i != hand) inventory.m_6836_(i, held);
            try {
                item.m_41682_(player.m_9236_(), player, InteractionHand.MAIN_HAND);
            } finally {
                // Slots are put back even if the use throws. The item object returned to slot i is
                // the one the use acted on.
                if (i != hand) {
                    inventory.m_6836_(i, item);
                    inventory.m_6836_(hand, held);
                }
            }
            return casting(player);
        }
        return false;
    }

    /**
     * Starts the given slot as a technique key press would: the slot is selected, the selection
     * is read back to confirm JJC accepted it, and only then is the technique started. Refuses
     * while a technique is running.
     */
    public static boolean start(ServerPlayer player, int slot) {
        var vars = vars(player);
        if (vars == null || casting(player)) return false;
        vars.PlayerSelectCurseTechnique = slot;
        vars.noChangeTechnique = true;
        change(player);
        if (vars.PlayerSelectCurseTechnique != slot) return false;
        press(player, true);
        StartCursedTechniqueProcedure.execute(player.m_9236_(), player.m_20185_(), player.m_20186_(),
                player.m_20189_(), player);
        // On success PRESS_Z stays held. It is released only when the start failed.
        if (casting(player)) return true;
        press(player, false);
        return false;
    }
}
