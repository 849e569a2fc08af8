// Stand-in for Minecraft 1.20.1's PlayerAdvancements: one player's progress.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;

public class PlayerAdvancements {
    private final Map<Advancement, AdvancementProgress> progress = new HashMap<>();

    public AdvancementProgress m_135996_(Advancement advancement) {
        return progress.computeIfAbsent(advancement, key -> new AdvancementProgress());
    }

    /**
     * Ignores the criterion, marks the whole advancement done and always returns true, whereas
     * Minecraft grants only that criterion and returns false when nothing changed.
     */
    public boolean award(Advancement advancement, String criterion) {
        m_135996_(advancement).done = true;
        return true;
    }
}
