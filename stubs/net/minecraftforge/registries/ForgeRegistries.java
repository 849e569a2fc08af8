// Stand-in for Forge 47's ForgeRegistries, only the registries the mod reads.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;

public final class ForgeRegistries {
    public static final IForgeRegistry<Item> ITEMS = new IForgeRegistry<>();
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = new IForgeRegistry<>();

    static {
        // Only three effects are registered and ITEMS starts empty, unlike Forge's full
        // registries.
        for (MobEffect effect : new MobEffect[] {MobEffects.DAMAGE_BOOST, MobEffects.MOVEMENT_SPEED, MobEffects.DAMAGE_RESISTANCE})
            MOB_EFFECTS.register(new ResourceLocation(effect.toString()), effect);
    }

    private ForgeRegistries() {}
}
