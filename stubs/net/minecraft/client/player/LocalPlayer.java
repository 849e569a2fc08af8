// Stand-in for Minecraft 1.20.1's LocalPlayer. Client and server share one JVM here, as in single
// player, and the server's player entity is also the client's local player.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    public LocalPlayer(Level level) {
        super(level);
    }
}
