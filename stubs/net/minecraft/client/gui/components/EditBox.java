// Stand-in for Minecraft 1.20.1's EditBox, only what the mod calls.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** setValue, as typing ends up doing: the responder hears the new text. */
    public void m_94144_(String text) {
        value = text;
        if (responder != null) responder.accept(text);
    }

    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    public String m_94155_() {
        return value;
    }

    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    /** Draws the text, or the hint in grey while it is empty. */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (value.isEmpty() && hint != null) graphics.m_280614_(font, hint, x + 4, y + (f_93619_ - 8) / 2, 0x707070, false);
        else graphics.m_280056_(font, value, x + 4, y + (f_93619_ - 8) / 2, 0xE0E0E0, true);
    }
}
