// Stand-in for Minecraft 1.20.1's LanguageManager, only what the mod calls.
package net.minecraft.client.resources.language;

public class LanguageManager {
    private String selected = "en_us";

    /** getSelected: the code of the language chosen in the game's options. */
    public String m_264236_() {
        return selected;
    }

    public void setSelected(String code) {
        selected = code;
    }
}
