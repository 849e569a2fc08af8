// Stand-in for Minecraft 1.20.1's ArmorItem, a kind of item.
package net.minecraft.world.item;

public class ArmorItem extends Item {
    public ArmorItem(String id, String name) {
        super(id, name, 1);
    }
}
