// Stand-in for Minecraft 1.20.1's Font, only what the mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.StringSplitter;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

/** Every character is 6 px wide; text drawn in the world is kept in drawn. */
public class Font {
    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }

    public record Drawn(String text, Style style, float x, float y, int color, Matrix4f matrix) {}

    /** What drawInBatch drew, in order; a run prints and clears it. */
    public final List<Drawn> drawn = new ArrayList<>();
    private final StringSplitter splitter = new StringSplitter();

    public int m_92895_(String text) {
        return text.length() * 6;
    }

    public int m_92852_(FormattedText text) {
        return m_92895_(text.getString());
    }

    /** plainSubstrByWidth: the longest start of text that fits width. */
    public String m_92834_(String text, int width) {
        return text.substring(0, Math.min(text.length(), Math.max(0, width / 6)));
    }

    public StringSplitter m_92865_() {
        return splitter;
    }

    /** drawInBatch: keeps the text with its place and colour, returns the x after it. */
    public int m_272191_(FormattedCharSequence text, float x, float y, int color, boolean shadow,
            Matrix4f matrix, MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        drawn.add(new Drawn(text.text(), text.style(), x, y, color, new Matrix4f(matrix)));
        return (int) x + m_92895_(text.text());
    }
}
