// Stand-in for Forge 47's IModFile: a mod's files under one root folder.
package net.minecraftforge.forgespi.language;

import java.nio.file.Path;

public record IModFile(String getFileName, Path root) {
    public Path findResource(String... path) {
        return root.resolve(String.join("/", path));
    }
}
