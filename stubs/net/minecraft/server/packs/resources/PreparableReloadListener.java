// Stand-in for Minecraft 1.20.1's PreparableReloadListener: one reload over the resources.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    void reload(ResourceManager resources);
}
