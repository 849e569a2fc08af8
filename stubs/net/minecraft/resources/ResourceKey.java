// Stand-in for Minecraft 1.20.1's ResourceKey.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation registry, ResourceLocation location) {
    /**
     * Unlike Minecraft's create, this one takes the registry as a plain ResourceLocation rather
     * than a registry key.
     */
    public static <T> ResourceKey<T> create(ResourceLocation registry, ResourceLocation location) {
        return new ResourceKey<>(registry, location);
    }
}
