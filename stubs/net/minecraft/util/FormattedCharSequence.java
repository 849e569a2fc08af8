// Stand-in for Minecraft 1.20.1's FormattedCharSequence: text ready to draw, with its style.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

public record FormattedCharSequence(String text, Style style) {}
