// Stand-in for Minecraft 1.20.1's Item: an id, a name, a stack size and what using it does.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class Item {
    private final String name;
    private final int maxStackSize;

    public Item(String id, String name, int maxStackSize) {
        this.name = name;
        this.maxStackSize = maxStackSize;
        // Registers itself here, which Minecraft's Item constructor does not.
        ForgeRegistries.ITEMS.register(new ResourceLocation(id), this);
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public Component getName() {
        return Component.m_237113_(name);
    }

    public void use(ItemStack stack, Level level, Player player, InteractionHand hand) {}
}
