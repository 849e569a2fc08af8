// Stand-in for Forge 47's FMLPaths, under the run folder the host names.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    private static Path root = Path.of("run");
    private final String folder;

    FMLPaths(String folder) {
        this.folder = folder;
    }

    public static void setRoot(Path path) {
        root = path;
    }

    public Path get() {
        Path path = root.resolve(folder).toAbsolutePath();
        try {
            // Unlike Forge's get, this one creates the folder on every call.
            return Files.createDirectories(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
