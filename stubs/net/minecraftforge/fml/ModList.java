// Stand-in for Forge 47's ModList: which mods are loaded (settable) and their files.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.forgespi.language.IModFileInfo;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final List<IModFileInfo> files = new ArrayList<>();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return files.stream().anyMatch(f -> f.modId().equals(modId));
    }

    public List<IModFileInfo> getModFiles() {
        return List.copyOf(files);
    }

    /**
     * Not in Forge: load swaps in a file, first dropping any file with the same mod id.
     */
    public void load(IModFileInfo file) {
        unload(file.modId());
        files.add(file);
    }

    public void unload(String modId) {
        files.removeIf(f -> f.modId().equals(modId));
    }
}
