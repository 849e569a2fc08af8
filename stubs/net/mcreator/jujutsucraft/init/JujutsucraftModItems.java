// Stand-in for JJC's JujutsucraftModItems. The copied technique item, used, starts the skill in its
// tag as a held technique key would and marks itself Used.
package net.mcreator.jujutsucraft.init;

import net.mcreator.jujutsucraft.JujutsucraftMod;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.RegistryObject;

public class JujutsucraftModItems {
    public static final RegistryObject<Item> COPIED_CURSED_TECHNIQUE = new RegistryObject<>(
            new Item("jujutsucraft:copied_cursed_technique", "Copied Cursed Technique", 1) {
                // Minecraft's Item.use takes no stack and returns an InteractionResultHolder, but
                // this stub's use is void and receives the held stack.
                @Override
                public void use(ItemStack stack, Level level, Player player, InteractionHand hand) {
                    CompoundTag tag = stack.m_41784_();
                    if (tag.m_128471_("Used") || tag.m_128459_("skill") <= 0) return;
                    tag.m_128379_("Used", true);
                    player.getPersistentData().m_128347_("skill", tag.m_128459_("skill"));
                    player.getPersistentData().m_128379_("PRESS_Z", true);
                    player.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(), 72000, 0, false, false));
                    JujutsucraftMod.EVENTS.add(JujutsucraftMod.who(player) + " started " + JujutsucraftMod.technique((int) tag.m_128459_("skill")) + " from a copy");
                }
            });
}
