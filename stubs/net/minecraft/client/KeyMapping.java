// Stand-in for Minecraft 1.20.1's KeyMapping, only what the mod calls.
package net.minecraft.client;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private final String name;
    private final int key;
    private final String category;
    private boolean down;
    private int clicks;

    public KeyMapping(String name, int key, String category) {
        this.name = name;
        this.key = key;
        this.category = category;
    }

    /** The key's label; GLFW codes of letters and digits are their own characters. */
    public Component m_90863_() {
        return Component.m_237113_(String.valueOf((char) key));
    }

    public boolean m_90857_() {
        return down;
    }

    public boolean m_90859_() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    /**
     * setDown. The game's keyboard handler counts a click as the key goes down and then calls
     * this; here a press counts its click too, so a run presses with true and releases with false.
     */
    public void m_7249_(boolean down) {
        if (down && !this.down) clicks++;
        this.down = down;
    }

    @Override
    public String toString() {
        return name + " (" + category + ")";
    }
}
