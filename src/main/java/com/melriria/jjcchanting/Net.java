package com.melriria.jjcchanting;

import com.melriria.jjcchanting.client.Bubbles;
import com.melriria.jjcchanting.client.ClientChant;
import com.melriria.jjcchanting.voice.Codec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Every packet in the mod. Server-bound packets are rate-limited per
 * player by the sender's UUID.
 */
public final class Net {
  /**
   * Protocol version for the channel; the client accepts a server with the same version or without
   * the channel, while the server requires an exact match.
   */
  private static final String VERSION = "8";

  /**
   * Each value is {window start in ms, calls in that window}, updated by allow; SAID is shared by
   * Said and Answer packets.
   */
  private static final Map<UUID, long[]> SAID = new HashMap<>();
  private static final Map<UUID, long[]> VOICE = new HashMap<>();
  /** Players who have turned listening off. Server-side only. */
  private static final Set<UUID> DEAF = new HashSet<>();

  /**
   * Null until register runs, so sending before then fails.
   */
  public static SimpleChannel CHANNEL;

  private Net() {}

  public record Said(List<String> keys, float level, boolean whisper) {}
  public record Hold(boolean on) {}
  public record Vocab(List<String> phrases, boolean svc, boolean relay, int range) {}
  public record VoiceUp(byte[] audio) {}
  public record VoiceDown(UUID speaker, byte[] audio) {}
  public record Bubble(int entity, String text, int style, int effect) {}
  /** A {@link Curses} code for the client. */
  public record Curse(int code) {}
  public record Ask(String prompt) {}
  public record Answer(String text) {}
  /** The Listen toggle - true for on. Server keeps the set. */
  public record Listen(boolean on) {}

  public static void register() {
    // The string ids must match on both sides, and the numeric ids only need to be unique, which
    // is why Hold can take 5 while being registered second.
    CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("jjcchanting", "main"),
        () -> VERSION, NetworkRegistry.acceptMissingOr(VERSION), VERSION::equals);
    CHANNEL.messageBuilder(Said.class, 0, NetworkDirection.PLAY_TO_SERVER)
        .encoder((m, b) -> {
          // Each key is written with a 256-character limit, and the decoder reads with the same
          // limit.
          b.m_236828_(m.keys(), (bb, s) -> bb.m_130072_(s, 256));
          b.writeFloat(m.level());
          b.writeBoolean(m.whisper());
        })
        .decoder(b -> new Said(
            b.m_236838_(n -> new ArrayList<>(Math.min(n, 8)), bb -> bb.m_130136_(256)),
            b.readFloat(), b.readBoolean()))
        .consumerMainThread((m, c) -> {
          ServerPlayer p = c.get().getSender();
          // More than eight keys is dropped here even though the decoder accepted them, and level
          // is clamped so that, for example, 1.4 reaches Chanter as 1.
          if (p != null && m.keys().size() <= 8 && allow(SAID, p.m_20148_(), 6))
            Chanter.said(p, m.keys(), Math.max(0f, Math.min(1f, m.level())), m.whisper());
        })
        .add();
    CHANNEL.messageBuilder(Hold.class, 5, NetworkDirection.PLAY_TO_CLIENT)
        .encoder((m, b) -> b.writeBoolean(m.on()))
        .decoder(b -> new Hold(b.readBoolean()))
        .consumerMainThread((m, c) -> Chanter.clientHold = m.on())
        .add();
    CHANNEL.messageBuilder(Vocab.class, 1, NetworkDirection.PLAY_TO_CLIENT)
        .encoder(Net::writeVocab)
        .decoder(Net::readVocab)
        .consumerMainThread((m, c) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> ClientChant.vocab(m)))
        .add();
    // The relay drops any frame whose length is not exactly Codec.FRAME.
    CHANNEL.messageBuilder(VoiceUp.class, 2, NetworkDirection.PLAY_TO_SERVER)
        .encoder((m, b) -> b.m_130087_(m.audio()))
        .decoder(b -> new VoiceUp(b.m_130101_(Codec.FRAME)))
        .consumerMainThread((m, c) -> relay(c.get().getSender(), m.audio()))
        .add();
    CHANNEL.messageBuilder(VoiceDown.class, 3, NetworkDirection.PLAY_TO_CLIENT)
        .encoder((m, b) -> {
          b.m_130077_(m.speaker());
          b.m_130087_(m.audio());
        })
        .decoder(b -> new VoiceDown(b.m_130259_(), b.m_130101_(Codec.FRAME)))
        .consumerMainThread((m, c) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> ClientChant.voice(m.speaker(), m.audio())))
        .add();
    CHANNEL.messageBuilder(Bubble.class, 4, NetworkDirection.PLAY_TO_CLIENT)
        .encoder((m, b) -> {
          b.m_130130_(m.entity());
          b.m_130072_(m.text(), 256);
          // writeByte keeps only the low eight bits and readByte sign-extends, so a style or
          // effect of 200 arrives as -56.
          b.writeByte(m.style());
          b.writeByte(m.effect());
        })
        .decoder(b -> new Bubble(b.m_130242_(), b.m_130136_(256),
            b.readByte(), b.readByte()))
        .consumerMainThread((m, c) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> Bubbles.add(m.entity(), m.text(), m.style(), m.effect())))
        .add();
    // The code travels as one signed byte, with the same wrap as Bubble's style.
    CHANNEL.messageBuilder(Curse.class, 6, NetworkDirection.PLAY_TO_CLIENT)
        .encoder((m, b) -> b.writeByte(m.code()))
        .decoder(b -> new Curse(b.readByte()))
        .consumerMainThread((m, c) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> ClientChant.curse(m.code())))
        .add();
    CHANNEL.messageBuilder(Ask.class, 7, NetworkDirection.PLAY_TO_CLIENT)
        .encoder((m, b) -> b.m_130072_(m.prompt(), 64))
        .decoder(b -> new Ask(b.m_130136_(64)))
        .consumerMainThread((m, c) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> ClientChant.ask(m.prompt())))
        .add();
    CHANNEL.messageBuilder(Answer.class, 8, NetworkDirection.PLAY_TO_SERVER)
        .encoder((m, b) -> b.m_130072_(m.text(), 256))
        .decoder(b -> new Answer(b.m_130136_(256)))
        .consumerMainThread((m, c) -> {
          ServerPlayer p = c.get().getSender();
          if (p != null && allow(SAID, p.m_20148_(), 6))
            if (Judge.waiting(p)) Judge.answer(p, m.text());
            else Todo.answer(p, m.text());
        })
        .add();
    CHANNEL.messageBuilder(Listen.class, 9, NetworkDirection.PLAY_TO_SERVER)
        .encoder((m, b) -> b.writeBoolean(m.on()))
        .decoder(b -> new Listen(b.readBoolean()))
        .consumerMainThread((m, c) -> {
          ServerPlayer p = c.get().getSender();
          // Not rate-limited, since it only adds or removes one entry in DEAF.
          if (p != null) listen(p.m_20148_(), m.on());
        })
        .add();
  }

  /** Shows a line next to {@code speaker}'s head. Strips the game's colour
   *  codes on the way. */
  public static void bubble(ServerPlayer to, Entity speaker,
                            String text, int style) {
    bubble(to, speaker, text, style, 0);
  }

  /**
   * Like the above, with a text effect for the client.
   */
  public static void bubble(ServerPlayer to, Entity speaker,
                            String text, int style, int effect) {
    // Removes each section sign with the character after it, and a lone trailing one.
    text = text.replaceAll("§.?", "");
    // Keeps the text within the 256-character limit the Bubble encoder uses.
    if (text.length() > 256) text = text.substring(0, 256);
    CHANNEL.send(PacketDistributor.PLAYER.with(() -> to),
        new Bubble(speaker.m_19879_(), text, style, effect));
  }

  public static void curse(ServerPlayer to, int code) {
    CHANNEL.send(PacketDistributor.PLAYER.with(() -> to), new Curse(code));
  }

  public static void hold(ServerPlayer to, boolean on) {
    CHANNEL.send(PacketDistributor.PLAYER.with(() -> to), new Hold(on));
  }

  public static void ask(ServerPlayer to, String prompt) {
    CHANNEL.send(PacketDistributor.PLAYER.with(() -> to), new Ask(prompt));
  }

  private static void writeVocab(Vocab m, FriendlyByteBuf b) {
    b.m_236828_(m.phrases(), (bb, s) -> bb.m_130072_(s, 256));
    b.writeBoolean(m.svc());
    b.writeBoolean(m.relay());
    b.m_130130_(m.range());
  }

  private static Vocab readVocab(FriendlyByteBuf b) {
    return new Vocab(b.m_236838_(ArrayList::new, bb -> bb.m_130136_(256)),
        b.readBoolean(), b.readBoolean(), b.m_130242_());
  }

  /** Whether Simple Voice Chat is loaded. */
  public static boolean svc() {
    // Checks for the mod id "voicechat".
    return ModList.get().isLoaded("voicechat");
  }

  private static boolean relay() {
    // Built-in voice relay only runs when the config enables it and Simple Voice Chat is absent.
    return Config.RELAY.get() && !svc();
  }

  public static Vocab vocab(List<String> phrases) {
    // The flags and range are read at call time, so a Vocab sent later still carries the values
    // from when it was built.
    return new Vocab(phrases, svc(), relay(), Config.RANGE.get());
  }

  public static void send(ServerPlayer to, Vocab v) {
    CHANNEL.send(PacketDistributor.PLAYER.with(() -> to), v);
  }

  /** Drop everything kept on a player who left. */
  public static void forget(UUID id) {
    SAID.remove(id);
    VOICE.remove(id);
    DEAF.remove(id);
  }

  private static void relay(ServerPlayer from, byte[] audio) {
    // Packets of any length other than one frame are dropped, and each sender is held to 30 per
    // second.
    if (from == null || from.m_5833_() || !relay()
        || audio.length != Codec.FRAME || !allow(VOICE, from.m_20148_(), 30)) return;
    // A muted sender's voice is not relayed.
    if (Curses.of(from.m_20148_()) == Curses.MUTE) return;
    Rika.talk(from.m_20148_(), 40);
    // One packet object is built once and sent to every hearer.
    VoiceDown down = new VoiceDown(from.m_20148_(), audio);
    for (ServerPlayer to : hearers(from))
      CHANNEL.send(PacketDistributor.PLAYER.with(() -> to), down);
  }

  /** Who hears {@code from}: other players in the same level who are
   *  listening and within {@link Config}{@code RANGE}. */
  static List<ServerPlayer> hearers(ServerPlayer from) {
    // Squared distances are compared, so with RANGE 16 a listener must be under 256 squared blocks
    // away, and one exactly at the range is left out.
    double r = Config.RANGE.get();
    return from.m_284548_().m_6907_().stream()
        .filter(to -> to != from && !DEAF.contains(to.m_20148_())
            && to.m_20280_(from) < r * r).toList();
  }

  /** Set whether a player hears the others. */
  static void listen(UUID id, boolean on) {
    // A player absent from DEAF counts as listening, so new players hear others by default.
    if (on) DEAF.remove(id);
    else DEAF.add(id);
  }

  /**
   * Fixed one-second windows: the first call stores {now, 0}, and a call 1000 ms or more after the
   * window start resets the count. With perSecond 6, calls one to six in a window pass, the
   * seventh fails, and a call at +1000 ms starts over.
   */
  private static boolean allow(Map<UUID, long[]> table, UUID id, int perSecond) {
    long now = System.currentTimeMillis();
    long[] r = table.computeIfAbsent(id, k -> new long[]{now, 0});
    if (now - r[0] >= 1000) {
      r[0] = now;
      r[1] = 0;
    }
    // The counter goes up even on refused calls, so a flood keeps being refused until the window
    // resets.
    return ++r[1] <= perSecond;
  }
}
