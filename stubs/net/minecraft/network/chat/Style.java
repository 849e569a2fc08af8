// Stand-in for Minecraft 1.20.1's Style: a font and bold.
package net.minecraft.network.chat;

import net.minecraft.resources.ResourceLocation;

public record Style(ResourceLocation font, boolean bold) {
    public static final Style f_131099_ = new Style(null, false);

    public Style m_131150_(ResourceLocation font) {
        return new Style(font, bold);
    }

    public boolean isBold() {
        return bold;
    }
}
