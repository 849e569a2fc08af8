// Stand-in for Forge 47's IModFileInfo.
package net.minecraftforge.forgespi.language;

public record IModFileInfo(String modId, IModFile getFile) {}
