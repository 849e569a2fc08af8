// Stand-in for Minecraft 1.20.1's SimpleJsonResourceReloadListener: reads data/*/<folder>/*.json of
// every root, logs and skips a file that is not JSON, and hands the rest to apply.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
    private final String directory;

    /**
     * The Gson is ignored and files are parsed with JsonParser, whereas Minecraft parses them with
     * the Gson given.
     */
    public SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.directory = directory;
    }

    @Override
    public void reload(ResourceManager resources) {
        Map<ResourceLocation, JsonElement> files = new HashMap<>();
        for (Path root : resources.roots()) {
            Path data = root.resolve("data");
            if (!Files.isDirectory(data)) continue;
            try (Stream<Path> spaces = Files.list(data)) {
                for (Path space : spaces.toList()) {
                    Path folder = space.resolve(directory);
                    if (!Files.isDirectory(folder)) continue;
                    try (Stream<Path> jsons = Files.list(folder)) {
                        // Only files directly inside the folder are read, unlike Minecraft, which
                        // also reads subfolders and keeps the subpath in the id.
                        for (Path file : jsons.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                            String name = file.getFileName().toString();
                            ResourceLocation id = new ResourceLocation(space.getFileName().toString(), name.substring(0, name.length() - 5));
                            try {
                                files.put(id, JsonParser.parseString(Files.readString(file)));
                            } catch (RuntimeException | IOException e) {
                                LogUtils.getLogger().error("Couldn't parse data file {} from {}", id, file, e);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                LogUtils.getLogger().error("Couldn't read {}", data, e);
            }
        }
        apply(files, resources, new ProfilerFiller() {});
    }

    protected abstract void apply(Map<ResourceLocation, JsonElement> files, ResourceManager resources, ProfilerFiller profiler);
}
