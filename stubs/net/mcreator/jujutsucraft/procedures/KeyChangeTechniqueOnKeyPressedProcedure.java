// Stand-in for JJC's technique-change key procedure. With noChangeTechnique set it keeps a valid
// selected slot; otherwise, or when the slot is not valid, it moves the selection to the next valid
// slot. Either way the selected slot is then named.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.JujutsucraftMod;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class KeyChangeTechniqueOnKeyPressedProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        JujutsucraftModVariables.PlayerVariables vars = entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (vars == null) return;
        int technique = technique(vars);
        int slot = (int) vars.PlayerSelectCurseTechnique;
        if (!vars.noChangeTechnique || !valid(entity, technique, slot)) {
            for (int i = 1; i <= 19; i++) {
                int next = 3 + (slot - 3 + i + 19) % 19;
                if (valid(entity, technique, next)) {
                    vars.PlayerSelectCurseTechnique = next;
                    break;
                }
            }
        }
        vars.noChangeTechnique = false;
        TechniqueDecideProcedure.execute(entity);
    }

    static int technique(JujutsucraftModVariables.PlayerVariables vars) {
        return (int) Math.round(vars.SecondTechnique ? vars.PlayerCurseTechnique2 : vars.PlayerCurseTechnique);
    }

    static boolean valid(Entity entity, int technique, int slot) {
        return JujutsucraftMod.key(technique, slot) != null || spirit(entity, technique, slot, "") != null;
    }

    /** Slot 12 of technique 18 names a stored spirit: the one the name starts with, else the first. */
    static String spirit(Entity entity, int technique, int slot, String current) {
        if (technique != 18 || slot != 12) return null;
        CompoundTag data = entity.getPersistentData();
        String first = null;
        for (int i = 1; data.m_128459_("data_cursed_spirit_manipulation" + i) != 0; i++) {
            String name = data.m_128461_("data_cursed_spirit_manipulation" + i + "_name") + " ×"
                    + (int) data.m_128459_("data_cursed_spirit_manipulation" + i + "_num");
            if (first == null) first = name;
            if (current.startsWith(name.substring(0, name.indexOf('×') + 1))) return name;
        }
        return first;
    }
}
