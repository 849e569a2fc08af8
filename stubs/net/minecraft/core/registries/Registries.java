// Stand-in for Minecraft 1.20.1's Registries, only what the mod calls.
package net.minecraft.core.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public final class Registries {
    public static final ResourceKey<net.minecraft.core.Registry<EntityType<?>>> ENTITY_TYPE =
            ResourceKey.create(new ResourceLocation("root"), new ResourceLocation("entity_type"));

    private Registries() {}
}
