// Stand-in for Minecraft 1.20.1's Commands: runs the commands that are registered and records each
// command run with the entity it ran as.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

public class Commands {
    private final Map<String, BiConsumer<CommandSourceStack, String>> registered = new HashMap<>();
    public final List<String> ran = new ArrayList<>();

    public void register(String name, BiConsumer<CommandSourceStack, String> command) {
        registered.put(name, command);
    }

    public int m_230957_(CommandSourceStack source, String line) {
        String[] parts = line.split(" ", 2);
        BiConsumer<CommandSourceStack, String> command = registered.get(parts[0]);
        if (command == null) return 0;
        ran.add(line);
        command.accept(source, parts.length > 1 ? parts[1] : "");
        return 1;
    }
}
