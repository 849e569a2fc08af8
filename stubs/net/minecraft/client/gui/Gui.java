// Stand-in for Minecraft 1.20.1's Gui, only what the mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class Gui {
    /** Every message shown above the hotbar, in order, so a run can print them. */
    public final List<Component> overlay = new ArrayList<>();

    /** setOverlayMessage. */
    public void m_93063_(Component message, boolean animateColor) {
        overlay.add(message);
    }
}
