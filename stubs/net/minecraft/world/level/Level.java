// Stand-in for Minecraft 1.20.1's Level: its entities, time, and bounding-box queries.
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(new ResourceLocation("dimension"), new ResourceLocation("overworld"));
    public final boolean f_46443_;
    protected final List<Entity> entities;

    protected Level(boolean client, List<Entity> entities) {
        this.f_46443_ = client;
        this.entities = entities;
    }

    public boolean m_5776_() {
        return f_46443_;
    }

    public abstract long m_46467_();

    public abstract long getDayTime();

    /** Night is from 13000 to 23000 of each day. */
    public boolean m_46462_() {
        long time = getDayTime() % 24000;
        return time >= 13000 && time < 23000;
    }

    /**
     * Always the overworld.
     */
    public ResourceKey<Level> m_46472_() {
        return OVERWORLD;
    }

    public abstract List<? extends Player> m_6907_();

    /**
     * Leaves out living entities at zero health, which Minecraft still returns until they are
     * removed; m_6815_ skips them too.
     */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        return entities.stream().filter(type::isInstance).map(type::cast)
                .filter(e -> e.m_6084_() && e.m_20191_().intersects(box) && filter.test(e)).toList();
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        return m_6443_(type, box, filter);
    }

    public Entity m_6815_(int id) {
        return entities.stream().filter(e -> e.m_19879_() == id && e.m_6084_()).findFirst().orElse(null);
    }

    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}

    /**
     * Adds to the list without posting Forge's EntityJoinLevelEvent.
     */
    public boolean addFreshEntity(Entity entity) {
        return entities.add(entity);
    }
}
