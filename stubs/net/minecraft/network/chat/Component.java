// Stand-in for Minecraft 1.20.1's Component: literal and translatable text.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText {
    Style getStyle();

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(() -> text);
    }

    static MutableComponent literal(String text) {
        return m_237113_(text);
    }

    /** Resolved through the current language each time it is read. */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(() -> Language.m_128107_().m_6834_(key));
    }

    static MutableComponent m_237119_() {
        return m_237113_("");
    }

    default FormattedCharSequence m_7532_() {
        return new FormattedCharSequence(getString(), getStyle());
    }
}
