// Part of the stand-in host: does Forge's part and no more. It loads the mod as Forge would
// (constructs JjcChanting, registers the @Mod.EventBusSubscriber classes found by scanning the mod's
// classes, applies the mixins, posts the setup events, loads the Simple Voice Chat plugin when asked),
// starts an integrated server with its client, reloads the data, and plays players, chat and ticks.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.EventRegistration;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.melriria.jjcchanting.JjcChanting;
import net.mcreator.jujutsucraft.JujutsucraftMod;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.KeyChangeTechniqueOnKeyPressedProcedure;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientChatEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.forgespi.language.IModFile;
import net.minecraftforge.forgespi.language.IModFileInfo;

public final class Host {
    public final MinecraftServer server = new MinecraftServer();
    public final FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(JjcChanting.ID);
    public final RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
    public final EventRegistration voicechat = new EventRegistration();
    public final List<Path> packs = new ArrayList<>();

    /**
     * Loads the mod in a run folder. language is null for en_us, else a key to text map; svc says
     * whether Simple Voice Chat is loaded; packs are data pack folders.
     */
    public Host(Path run, Map<String, String> language, boolean svc, Path... packs) {
        FMLPaths.setRoot(run);
        this.packs.addAll(Arrays.asList(packs));
        Path mod = modRoot();
        Path jjc = FMLPaths.GAMEDIR.get().resolve("mods/jujutsucraft");
        JujutsucraftMod.writeLanguage(jjc);
        ModList.get().load(new IModFileInfo(JjcChanting.ID, new IModFile("jjcchanting.jar", mod)));
        ModList.get().load(new IModFileInfo("jujutsucraft", new IModFile("jujutsucraft.jar", jjc)));
        if (svc) ModList.get().load(new IModFileInfo("voicechat", new IModFile("voicechat.jar", run)));
        else ModList.get().unload("voicechat");
        Map<String, String> texts = english();
        if (language != null) texts.putAll(language);
        Language.inject(new Language(texts));
        Minecraft.m_91087_().m_91102_().setSelected(language == null ? "en_us" : "xx_xx");

        new JjcChanting(context);
        for (Class<?> type : classes(mod)) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(Dist.CLIENT))
                (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? context.getModEventBus() : MinecraftForge.EVENT_BUS).register(type);
            if (svc && type.isAnnotationPresent(ForgeVoicechatPlugin.class)) {
                try {
                    ((VoicechatPlugin) type.getConstructor().newInstance()).registerEvents(voicechat);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Mixins.apply("jjcchanting.mixins.json");
        context.getModEventBus().post(new FMLCommonSetupEvent());
        context.getModEventBus().post(new FMLClientSetupEvent());
        context.getModEventBus().post(keys);

        JujutsucraftMod.serverStarting(server);
        reload();
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent());
        Minecraft.m_91087_().f_91073_ = new ClientLevel(server.m_129783_());
    }

    /** /reload: the listeners added on AddReloadListenerEvent over the mod's data and the packs. */
    public void reload() {
        AddReloadListenerEvent event = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(event);
        List<Path> roots = new ArrayList<>();
        ModList.get().getModFiles().forEach(f -> roots.add(f.getFile().root()));
        roots.addAll(packs);
        // Each listener gets only a resource manager and runs in turn on this thread, whereas the
        // game's reload also passes a preparation barrier, profilers and executors and prepares
        // off the main thread.
        for (PreparableReloadListener listener : event.listeners) listener.reload(new ResourceManager(roots));
    }

    /** A player of the technique joins; the first to join is the client's local player. */
    public ServerPlayer join(String name, int technique) {
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(), name);
        JujutsucraftModVariables.PlayerVariables vars = new JujutsucraftModVariables.PlayerVariables();
        vars.PlayerCurseTechnique = technique;
        player.attach(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, vars);
        KeyChangeTechniqueOnKeyPressedProcedure.execute(player.m_9236_(), 0, 0, 0, player);
        server.m_129783_().addFreshEntity(player);
        if (Minecraft.m_91087_().f_91074_ == null) Minecraft.m_91087_().f_91074_ = player;
        return player;
    }

    public void leave(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.discard();
    }

    /** A chat line; the local player's client sees it first. The mod may take it; otherwise every player sees it. */
    public void chat(ServerPlayer player, String text) {
        // The result of posting ClientChatEvent is ignored here. In Forge, cancelling it keeps the
        // line from being sent and setMessage can change the text; here the original text always
        // goes on to ServerChatEvent.
        if (player == Minecraft.m_91087_().f_91074_) MinecraftForge.EVENT_BUS.post(new ClientChatEvent(text));
        if (MinecraftForge.EVENT_BUS.post(new ServerChatEvent(player, text))) return;
        for (ServerPlayer to : server.m_129783_().m_6907_())
            to.m_213846_(Component.m_237113_("<" + player.getScoreboardName() + "> " + text));
    }

    /** Server ticks, each followed by a client tick, which ticks the open screen. */
    public void tick(int ticks) {
        // Server and client ticks alternate on this one thread, one of each per step, while in the
        // game the integrated server ticks on its own thread, apart from the client.
        for (int i = 0; i < ticks; i++) {
            server.tick();
            Minecraft.m_91087_().runAllTasks();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            if (Minecraft.m_91087_().f_91080_ != null) Minecraft.m_91087_().f_91080_.m_86600_();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        }
    }

    /** Where the mod's classes and resources are, as its mod file. */
    private static Path modRoot() {
        try {
            Path location = Path.of(JjcChanting.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return Files.isDirectory(location) ? location : FileSystems.newFileSystem(location).getPath("/");
        } catch (URISyntaxException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Class<?>> classes(Path root) {
        Path base = root.resolve("com/melriria/jjcchanting");
        try (Stream<Path> files = Files.walk(base)) {
            List<Class<?>> out = new ArrayList<>();
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                String name = root.relativize(file).toString().replace('/', '.');
                out.add(Class.forName(name.substring(0, name.length() - 6), false, Host.class.getClassLoader()));
            }
            return out;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** en_us: the lang/en_us.json of every loaded mod and namespace. */
    private static Map<String, String> english() {
        Map<String, String> out = new HashMap<>();
        for (IModFileInfo info : ModList.get().getModFiles()) {
            Path assets = info.getFile().findResource("assets");
            if (!Files.isDirectory(assets)) continue;
            try (Stream<Path> spaces = Files.list(assets)) {
                for (Path space : spaces.toList()) {
                    Path lang = space.resolve("lang/en_us.json");
                    if (Files.isRegularFile(lang))
                        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(Files.readString(lang)).getAsJsonObject().entrySet())
                            out.put(e.getKey(), e.getValue().getAsString());
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return out;
    }
}
