// Stand-in for Minecraft 1.20.1's ClientboundSetCarriedItemPacket: the hotbar slot to select.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetCarriedItemPacket(int slot) implements Packet {}
