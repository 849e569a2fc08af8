// Stand-in for Minecraft 1.20.1's StringSplitter, only what the mod calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public class StringSplitter {
    /** splitLines: breaks between words so each line fits width at 6 px a character. */
    public List<FormattedText> m_92432_(String text, int width, Style style) {
        List<FormattedText> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            if (line.length() > 0 && (line.length() + 1 + word.length()) * 6 > width) {
                lines.add(Component.m_237113_(line.toString()));
                line.setLength(0);
            }
            if (line.length() > 0) line.append(' ');
            line.append(word);
        }
        lines.add(Component.m_237113_(line.toString()));
        return lines;
    }
}
