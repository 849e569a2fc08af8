package com.melriria.jjcchanting;

import host.Host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.mcreator.jujutsucraft.JujutsucraftMod;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.forgespi.language.IModFile;
import net.minecraftforge.forgespi.language.IModFileInfo;

/** The stand-in host, loaded once for all tests as the example loads it, and the moves tests play. */
public final class World {
    public static final Host HOST = start();
    private static int players;

    private World() {}

    private static Host start() {
        Path run;
        try {
            run = Files.createTempDirectory("jjcchanting-run");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Host host = new Host(run, null, true);
        ModList.get().unload("voicechat");
        return host;
    }

    public static void delete(Path path) {
        if (!Files.exists(path)) return;
        try (Stream<Path> files = Files.walk(path)) {
            for (Path f : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(f);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A fresh world: everyone leaves, every other entity goes, configs are back at their defaults. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void reset() {
        for (ServerPlayer p : HOST.server.m_129783_().m_6907_()) HOST.leave(p);
        for (Entity e : HOST.server.m_129783_().m_8583_()) e.discard();
        try {
            for (Field f : Config.class.getFields())
                if (f.get(null) instanceof ForgeConfigSpec.ConfigValue v) v.set(v.getDefault());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        ModList.get().unload("voicechat");
        Minecraft.m_91087_().f_91074_ = null;
        HOST.server.m_129783_().dayTime = 1000;
        Net.CHANNEL.sent.clear();
        JujutsucraftMod.EVENTS.clear();
        HOST.server.m_129892_().ran.clear();
    }

    /** A player of the technique joins at the origin; the first after a reset is the local player. */
    public static ServerPlayer join(int technique) {
        ServerPlayer p = HOST.join("P" + ++players, technique);
        tick(1);
        return p;
    }

    public static void tick(int ticks) {
        HOST.tick(ticks);
    }

    /** Typed in chat, as each line of the example is, then a tick. */
    public static void say(ServerPlayer p, String... lines) {
        for (String line : lines) {
            HOST.chat(p, line);
            tick(1);
        }
    }

    public static <T extends Entity> T spawn(T entity, double x, double y, double z) {
        entity.setPos(x, y, z);
        HOST.server.m_129783_().addFreshEntity(entity);
        return entity;
    }

    /** The packets of a type that a player received, in order. */
    public static <T> List<T> received(ServerPlayer p, Class<T> type) {
        return Net.CHANNEL.sent.stream().filter(s -> s.to() == p && type.isInstance(s.message()))
                .map(s -> type.cast(s.message())).toList();
    }

    public static List<String> bubbles(ServerPlayer p) {
        return received(p, Net.Bubble.class).stream().map(Net.Bubble::text).toList();
    }

    /** The owner's domain is up: its technique's domain incantation gives the curse. */
    public static <T extends LivingEntity> T domain(T owner, int technique, int amplifier) {
        owner.getPersistentData().putDouble("skill_domain", technique);
        owner.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get(), 72000, amplifier, false, false));
        return owner;
    }

    public static void loadVoiceChat() {
        ModList.get().load(new IModFileInfo("voicechat", new IModFile("voicechat.jar", FMLPaths.GAMEDIR.get())));
    }

    public static double skill(Entity e) {
        return e.getPersistentData().m_128459_("skill");
    }
}
