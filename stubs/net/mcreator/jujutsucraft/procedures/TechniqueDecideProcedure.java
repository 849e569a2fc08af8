// Stand-in for JJC's TechniqueDecideProcedure: names the selected slot, sets its cost and whether it
// is a physical attack, then syncs the variables (the call the mod's mixin redirects).
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.JujutsucraftMod;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

import host.Mixins;

public class TechniqueDecideProcedure {
    public static void execute(Entity entity) {
        JujutsucraftModVariables.PlayerVariables vars = entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (vars == null) return;
        int technique = KeyChangeTechniqueOnKeyPressedProcedure.technique(vars);
        int slot = (int) vars.PlayerSelectCurseTechnique;
        String spirit = KeyChangeTechniqueOnKeyPressedProcedure.spirit(entity, technique, slot, vars.PlayerSelectCurseTechniqueName);
        String key = JujutsucraftMod.key(technique, slot);
        vars.PlayerSelectCurseTechniqueName = spirit != null ? spirit : key == null ? "" : Component.m_237115_(key).getString();
        vars.PhysicalAttack = JujutsucraftMod.BASIC.containsKey(slot);
        vars.PlayerSelectCurseTechniqueCost = vars.PhysicalAttack ? 0 : 50;
        Mixins.redirect(TechniqueDecideProcedure.class, "execute",
                "Lnet/mcreator/jujutsucraft/network/JujutsucraftModVariables$PlayerVariables;syncPlayerVariables(Lnet/minecraft/world/entity/Entity;)V",
                () -> vars.syncPlayerVariables(entity), vars, entity);
    }
}
