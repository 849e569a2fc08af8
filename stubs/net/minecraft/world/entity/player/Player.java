// Stand-in for Minecraft 1.20.1's Player: inventory, creative flag, and the chat and action-bar
// messages it was shown (kept, so a run can print them). Its tick posts the player tick events.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Player extends LivingEntity {
    public static final EntityType<Player> TYPE = new EntityType<>("Player");
    private final Inventory inventory = new Inventory();
    public final List<Component> chat = new ArrayList<>();
    public final List<Component> actionBar = new ArrayList<>();
    public boolean creative;

    public Player(Level level) {
        super(TYPE, level);
    }

    @Override
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    public void m_5661_(Component message, boolean overlay) {
        (overlay ? actionBar : chat).add(message);
    }

    public void displayClientMessage(Component message, boolean overlay) {
        m_5661_(message, overlay);
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public boolean m_7500_() {
        return creative;
    }

    /**
     * Always true; Minecraft returns false for teammates whose team turns off friendly fire.
     */
    public boolean canHarmPlayer(Player other) {
        return true;
    }
}
