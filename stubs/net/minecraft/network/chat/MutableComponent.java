// Stand-in for Minecraft 1.20.1's MutableComponent.
package net.minecraft.network.chat;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final Supplier<String> text;
    private Style style = Style.f_131099_;

    MutableComponent(Supplier<String> text) {
        this.text = text;
    }

    @Override
    public String getString() {
        return text.get();
    }

    @Override
    public Style getStyle() {
        return style;
    }

    public MutableComponent m_130948_(Style style) {
        this.style = style;
        return this;
    }

    /**
     * Ignores which formatting is passed and always makes the style bold, unlike Minecraft, which
     * applies the given ChatFormatting.
     */
    public MutableComponent m_130940_(ChatFormatting format) {
        style = new Style(style.font(), true);
        return this;
    }
}
