// Stand-in for Minecraft 1.20.1's TagKey.
package net.minecraft.tags;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<?> registry, ResourceLocation location) {
    /**
     * Unlike the game, this stub does not intern keys, so equal keys need not be the same object.
     */
    public static <T> TagKey<T> create(ResourceKey<? extends net.minecraft.core.Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }
}
