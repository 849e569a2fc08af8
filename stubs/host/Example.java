// The start: the stand-in host loads the mod, makes a world with one local player of the technique
// given on the command line, then posts each line of standard input as that player's chat message,
// runs the server for a second of ticks, and prints what the player saw and what JJC did.
//   args: <technique id> [--svc] [--pack <data pack folder>]...
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.melriria.jjcchanting.Net;
import net.mcreator.jujutsucraft.JujutsucraftMod;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.simple.SimpleChannel;

public final class Example {
    private Example() {}

    public static void main(String[] args) throws Exception {
        int technique = args.length > 0 ? Integer.parseInt(args[0]) : 2;
        boolean svc = false;
        List<Path> packs = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            if (args[i].equals("--svc")) svc = true;
            else if (args[i].equals("--pack")) packs.add(Path.of(args[++i]));
        }
        Host host = new Host(Path.of("run"), null, svc, packs.toArray(Path[]::new));
        ServerPlayer player = host.join("Player", technique);
        host.tick(20);
        System.out.println("Player of technique " + technique + " joined. Type a line and press Enter.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            int sent = Net.CHANNEL.sent.size();
            int done = JujutsucraftMod.EVENTS.size();
            player.chat.clear();
            player.actionBar.clear();
            Minecraft.m_91087_().f_91065_.overlay.clear();
            host.chat(player, line);
            host.tick(20);
            System.out.println("> " + line);
            for (var message : player.chat)
                System.out.println("  chat: " + (message.getStyle().isBold() ? "**" + message.getString() + "**" : message.getString()));
            for (var message : player.actionBar) System.out.println("  action bar: " + message.getString());
            for (var message : Minecraft.m_91087_().f_91065_.overlay) System.out.println("  above the hotbar: " + message.getString());
            for (SimpleChannel.Sent s : Net.CHANNEL.sent.subList(sent, Net.CHANNEL.sent.size()))
                if (s.to() == player) {
                    if (s.message() instanceof Net.Bubble b)
                        System.out.println("  bubble over " + (b.entity() == player.m_19879_() ? "you" : "entity " + b.entity())
                                + " (style " + b.style() + ", effect " + b.effect() + "): " + b.text());
                    else if (s.message() instanceof Net.Vocab v)
                        System.out.println("  vocabulary: " + v.phrases().size() + " phrases");
                    else System.out.println("  packet: " + s.message());
                }
            for (String event : JujutsucraftMod.EVENTS.subList(done, JujutsucraftMod.EVENTS.size()))
                System.out.println("  JJC: " + event);
        }
    }
}
