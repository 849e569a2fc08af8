// Stand-in for Minecraft 1.20.1's Inventory: 36 main slots, 4 armour, 1 offhand, and the selected
// hotbar slot.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final ItemStack[] items = new ItemStack[41];
    public int selected;

    public Inventory() {
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return items.length;
    }

    /**
     * Here a slot of 41 or more throws, where the game's getItem returns an empty stack.
     */
    public ItemStack m_8020_(int slot) {
        return items[slot];
    }

    public ItemStack getItem(int slot) {
        return m_8020_(slot);
    }

    public void m_6836_(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    public void setItem(int slot, ItemStack stack) {
        m_6836_(slot, stack);
    }
}
