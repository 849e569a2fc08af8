// Stand-in for Minecraft 1.20.1's ServerAdvancementManager: advancements by id.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

/**
 * Holds only the advancements passed to add, where Minecraft loads them from data packs.
 */
public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> advancements = new HashMap<>();

    public Advancement m_136041_(ResourceLocation id) {
        return advancements.get(id);
    }

    public void add(Advancement advancement) {
        advancements.put(advancement.id(), advancement);
    }
}
