// Stand-in for Minecraft 1.20.1's ItemStack: an item, a count, a tag and a custom name.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    private final Item item;
    private final int count;
    private CompoundTag tag;
    private Component name;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public ItemStack(Item item) {
        this(item, 1);
    }

    public boolean isEmpty() {
        return item == null || count <= 0;
    }

    public Item m_41720_() {
        return item;
    }

    public Item getItem() {
        return item;
    }

    public int getMaxStackSize() {
        return isEmpty() ? 64 : item.getMaxStackSize();
    }

    public CompoundTag m_41783_() {
        return tag;
    }

    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    /**
     * Keeps the name in a field, so the tag stays null; Minecraft writes it into the stack's tag.
     */
    public ItemStack setHoverName(Component name) {
        this.name = name;
        return this;
    }

    public boolean hasCustomHoverName() {
        return name != null;
    }

    public Component m_41786_() {
        return name != null ? name : isEmpty() ? Component.m_237113_("Air") : item.getName();
    }

    public Component getHoverName() {
        return m_41786_();
    }

    public void m_41682_(Level level, Player player, InteractionHand hand) {
        if (!isEmpty()) item.use(this, level, player, hand);
    }
}
