// Stand-in for Minecraft 1.20.1's ResourceManager: the folders whose data/ the reload reads.
package net.minecraft.server.packs.resources;

import java.nio.file.Path;
import java.util.List;

public record ResourceManager(List<Path> roots) {}
