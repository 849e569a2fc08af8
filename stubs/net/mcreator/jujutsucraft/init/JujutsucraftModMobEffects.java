// Stand-in for JJC's JujutsucraftModMobEffects. The cursed technique effect runs a cast: while
// PRESS_Z is held each tick raises cnt5, every 20 ticks cnt6 up to 5, and calls
// ChargeParticleProcedure (mode 1 at full); once PRESS_Z is let go the technique fires, and the
// tick after, the skill and the effect are cleared.
package net.mcreator.jujutsucraft.init;

import net.mcreator.jujutsucraft.JujutsucraftMod;
import net.mcreator.jujutsucraft.procedures.ChargeParticleProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class JujutsucraftModMobEffects {
    public static final RegistryObject<MobEffect> CURSED_TECHNIQUE = register("cursed_technique", new MobEffect("jujutsucraft:cursed_technique") {
        // In Minecraft this runs only on ticks where isDurationEffectTick returns true, and for an
        // effect that does not override it, like this one, that is never.
        @Override
        public void applyEffectTick(LivingEntity entity, int amplifier) {
            CompoundTag data = entity.getPersistentData();
            double skill = data.m_128459_("skill");
            if (skill == 0) return;
            if (data.m_128471_("PRESS_Z")) {
                data.m_128347_("cnt5", data.m_128459_("cnt5") + 1);
                if (data.m_128459_("cnt5") >= 20 && data.m_128459_("cnt6") < 5) {
                    data.m_128347_("cnt5", 0);
                    data.m_128347_("cnt6", data.m_128459_("cnt6") + 1);
                }
                ChargeParticleProcedure.execute(entity.m_9236_(), entity, data.m_128459_("cnt6") >= 5 ? 1 : 0);
            } else if (!data.m_128471_("jjc_fired")) {
                data.m_128379_("jjc_fired", true);
                JujutsucraftMod.EVENTS.add(JujutsucraftMod.who(entity) + " let go of " + JujutsucraftMod.technique((int) skill)
                        + " at stage " + (int) data.m_128459_("cnt6"));
            } else {
                data.m_128379_("jjc_fired", false);
                data.m_128347_("skill", 0);
                data.m_128347_("cnt5", 0);
                data.m_128347_("cnt6", 0);
                entity.m_21195_(this);
            }
        }
    });
    public static final RegistryObject<MobEffect> DOMAIN_EXPANSION = register("domain_expansion", new MobEffect("jujutsucraft:domain_expansion"));
    public static final RegistryObject<MobEffect> COOLDOWN_TIME = register("cooldown_time", new MobEffect("jujutsucraft:cooldown_time"));
    public static final RegistryObject<MobEffect> COOLDOWN_TIME_COMBAT = register("cooldown_time_combat", new MobEffect("jujutsucraft:cooldown_time_combat"));

    private static RegistryObject<MobEffect> register(String name, MobEffect effect) {
        // Forge's register returns void, and RegistryObject has no public constructor taking a
        // value.
        return new RegistryObject<>(ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("jujutsucraft", name), effect));
    }
}
