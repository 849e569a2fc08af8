// Stand-in for Minecraft 1.20.1's ServerLevel: players and entities, day time and game time.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public long gameTime;
    public long dayTime;

    public ServerLevel() {
        super(false, new ArrayList<>());
    }

    @Override
    public long m_46467_() {
        return gameTime;
    }

    @Override
    public long getDayTime() {
        return dayTime;
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        return entities.stream().filter(e -> e instanceof ServerPlayer && !e.isRemoved()).map(e -> (ServerPlayer) e).toList();
    }

    public List<ServerPlayer> players() {
        return m_6907_();
    }

    /** The live entity list, shared with the client's level. */
    public List<Entity> entitiesView() {
        return entities;
    }

    public Iterable<Entity> m_8583_() {
        return entities.stream().filter(e -> !e.isRemoved()).toList();
    }

    /** One tick of every entity, then of time. Removed entities leave the level first. */
    public void tick() {
        entities.removeIf(Entity::isRemoved);
        for (Entity entity : List.copyOf(entities))
            if (entity.m_6084_() || entity instanceof ServerPlayer) entity.tick();
        gameTime++;
        dayTime++;
    }
}
