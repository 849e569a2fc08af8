// Stand-in for Forge 47's PacketDistributor, only PLAYER.
package net.minecraftforge.network;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    public static final PacketDistributor PLAYER = new PacketDistributor();

    /**
     * Holds only the player here, while Forge's PacketTarget holds a send action.
     */
    public record PacketTarget(ServerPlayer player) {}

    public PacketTarget with(Supplier<ServerPlayer> player) {
        return new PacketTarget(player.get());
    }
}
