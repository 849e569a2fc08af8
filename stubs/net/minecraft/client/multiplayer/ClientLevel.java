// Stand-in for Minecraft 1.20.1's ClientLevel. Client and server share one JVM, as in single
// player, so it sees the server level's entities and time; the particles added are kept.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ServerLevel server;
    public final List<ParticleOptions> particles = new ArrayList<>();

    public ClientLevel(ServerLevel server) {
        super(true, server.entitiesView());
        this.server = server;
    }

    @Override
    public long m_46467_() {
        return server.m_46467_();
    }

    @Override
    public long getDayTime() {
        return server.getDayTime();
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        return server.m_6907_();
    }

    @Override
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        particles.add(particle);
    }
}
