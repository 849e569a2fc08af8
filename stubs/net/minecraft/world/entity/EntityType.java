// Stand-in for Minecraft 1.20.1's EntityType: a name and its tags.
package net.minecraft.world.entity;

import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;

public class EntityType<T extends Entity> {
    private final String name;
    private final Set<TagKey<EntityType<?>>> tags;

    @SafeVarargs
    public EntityType(String name, TagKey<EntityType<?>>... tags) {
        this.name = name;
        this.tags = Set.of(tags);
    }

    public Component getDescription() {
        return Component.m_237113_(name);
    }

    /**
     * Sees only the tags given to the constructor, never data-pack tags.
     */
    public boolean is(TagKey<EntityType<?>> tag) {
        return tags.contains(tag);
    }
}
