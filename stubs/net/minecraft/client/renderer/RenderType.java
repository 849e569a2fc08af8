// Stand-in for Minecraft 1.20.1's RenderType, only what the mod calls.
package net.minecraft.client.renderer;

public class RenderType {
    private static final RenderType QUADS = new RenderType("m_269058_");
    private final String name;

    private RenderType(String name) {
        this.name = name;
    }

    /** The flat coloured quads the bubbles are filled with. */
    public static RenderType m_269058_() {
        return QUADS;
    }

    @Override
    public String toString() {
        return name;
    }
}
