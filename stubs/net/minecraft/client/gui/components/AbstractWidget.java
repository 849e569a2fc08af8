// Stand-in for Minecraft 1.20.1's AbstractWidget, only what the mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    public boolean f_93623_ = true;
    protected final int x;
    protected final int y;
    protected final int f_93618_;
    protected final int f_93619_;
    private Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    public void m_93666_(Component message) {
        this.message = message;
    }

    public Component m_6035_() {
        return message;
    }

    /** Draws the message centred on the widget, grey while inactive. */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draws just the centred message, with no visible flag, hover state or background; the
        // game's render skips hidden widgets and passes drawing on to renderWidget.
        Font font = Minecraft.m_91087_().f_91062_;
        String text = message.getString();
        graphics.m_280056_(font, text, x + (f_93618_ - font.m_92895_(text)) / 2, y + (f_93619_ - 8) / 2,
                f_93623_ ? 0xFFFFFF : 0xA0A0A0, true);
    }
}
