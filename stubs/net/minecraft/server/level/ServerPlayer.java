// Stand-in for Minecraft 1.20.1's ServerPlayer; server and f_8924_ hold the same server. Its
// displayClientMessage runs the mod's mixin handlers at its head.
package net.minecraft.server.level;

import host.Mixins;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class ServerPlayer extends LocalPlayer {
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";
    public final MinecraftServer server;
    public final MinecraftServer f_8924_;
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl();
    private final PlayerAdvancements advancements = new PlayerAdvancements();
    private final String name;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level);
        this.server = this.f_8924_ = server;
        this.name = name;
    }

    public String getScoreboardName() {
        return name;
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) level;
    }

    public ServerLevel serverLevel() {
        return m_284548_();
    }

    public PlayerAdvancements m_8960_() {
        return advancements;
    }

    @Override
    public void m_5661_(Component message, boolean overlay) {
        if (Mixins.head(ServerPlayer.class, "m_5661_", this, message, overlay)) return;
        super.m_5661_(message, overlay);
    }

    /**
     * Only adds the message to the local chat list; Minecraft sends the client a system chat
     * packet.
     */
    public void m_213846_(Component message) {
        chat.add(message);
    }

    /** Respawn: Forge carries the persisted compound over to the new player. */
    public void restoreFrom(ServerPlayer old) {
        // Only the UUID and the persisted compound carry over, where Minecraft's restoreFrom also
        // takes a keepEverything flag and copies inventory, experience and more.
        setUUID(old.getUUID());
        getPersistentData().m_128365_(PERSISTED_NBT_TAG, old.getPersistentData().m_128469_(PERSISTED_NBT_TAG));
    }
}
