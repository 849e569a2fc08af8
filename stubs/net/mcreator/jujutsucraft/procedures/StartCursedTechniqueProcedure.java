// Stand-in for JJC's StartCursedTechniqueProcedure: with PRESS_Z held and no skill running, starts
// the selected slot, setting "skill" to technique x 100 + slot and the cursed technique effect.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.JujutsucraftMod;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public class StartCursedTechniqueProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        JujutsucraftModVariables.PlayerVariables vars = entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        CompoundTag data = entity.getPersistentData();
        if (vars == null || !(entity instanceof LivingEntity living) || !data.m_128471_("PRESS_Z") || data.m_128459_("skill") != 0) return;
        int skill = KeyChangeTechniqueOnKeyPressedProcedure.technique(vars) * 100 + (int) vars.PlayerSelectCurseTechnique;
        data.m_128347_("skill", skill);
        data.m_128347_("cnt5", 0);
        data.m_128347_("cnt6", 0);
        living.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(), 72000, 0, false, false));
        JujutsucraftMod.EVENTS.add(JujutsucraftMod.who(entity) + " started " + JujutsucraftMod.technique(skill));
    }
}
