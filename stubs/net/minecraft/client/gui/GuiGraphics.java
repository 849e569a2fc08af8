// Stand-in for Minecraft 1.20.1's GuiGraphics, only what the mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Keeps what is drawn on it, so a run can print a screen. */
public class GuiGraphics {
    public record Text(String text, int x, int y, int color) {}

    public record Fill(int x0, int y0, int x1, int y1, int color) {}

    public record Blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {}

    public final List<Text> texts = new ArrayList<>();
    public final List<Fill> fills = new ArrayList<>();
    public final List<Blit> blits = new ArrayList<>();

    /**
     * Only records the call in blits; the game's GuiGraphics draws that texture region to the
     * screen here.
     */
    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        blits.add(new Blit(texture, x, y, u, v, width, height));
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(new Text(text, x, y, color));
        return x + font.m_92895_(text);
    }

    public void m_280509_(int x0, int y0, int x1, int y1, int color) {
        fills.add(new Fill(x0, y0, x1, y1, color));
    }
}
