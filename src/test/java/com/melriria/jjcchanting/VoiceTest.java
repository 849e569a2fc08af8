/*
 * Checks the voice paths: frames sent up through the mod channel reach nearby listeners, Simple
 * Voice Chat microphone packets are cancelled while a mute domain covers the speaker, the Codec
 * round-trips audio, packets keep their fields on the wire, and Said packets are rate limited per
 * player. Helpers send a packet as another player's client, centre a far domain on a player to
 * mute them, and count the VoiceDown packets or MAXIMUM chat echoes a player received.
 */
package com.melriria.jjcchanting;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melriria.jjcchanting.client.ChantScreen;
import com.melriria.jjcchanting.voice.Codec;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.events.ClientSoundEvent;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.mcreator.jujutsucraft.entity.RikaEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class VoiceTest {
    @BeforeEach
    void reset() {
        World.reset();
    }

    /** A packet the client of {@code from} sends. */
    private static void send(ServerPlayer from, Object packet) {
        // The client's player is swapped for the sender during the send and put back in finally,
        // so only this packet comes from that player.
        var client = Minecraft.m_91087_();
        var local = client.f_91074_;
        client.f_91074_ = from;
        try {
            Net.CHANNEL.sendToServer(packet);
        } finally {
            client.f_91074_ = local;
        }
    }

    /** A far owner's domain whose incantation has the mute voice, centred on the player. */
    private static ServerPlayer mute(ServerPlayer p) {
        // The owner stands 500 blocks away, but the domain centre is written at the player's
        // position; ten ticks let the curse reach the player.
        ServerPlayer owner = World.join(27);
        owner.setPos(500, 0, 0);
        var data = World.domain(owner, 27, 0).getPersistentData();
        data.putDouble("x_pos_doma", p.getX());
        data.putDouble("y_pos_doma", p.getY());
        data.putDouble("z_pos_doma", p.getZ());
        World.tick(10);
        return owner;
    }

    private static void unmute(ServerPlayer owner) {
        // Removing the owner's domain effect lifts the curse within ten ticks.
        owner.m_21195_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get());
        World.tick(10);
    }

    private static int heard(ServerPlayer p) {
        return World.received(p, Net.VoiceDown.class).size();
    }

    private static MicrophonePacketEvent mic(ServerPlayer p) {
        return new MicrophonePacketEvent(new VoicechatConnection(new de.maxhenkel.voicechat.api.ServerPlayer(p)));
    }

    private static long echoes(ServerPlayer p) {
        return p.chat.stream().filter(c -> c.getString().equals("\"MAXIMUM\"")).count();
    }

    @Test
    void builtInVoiceRelaysFramesToListenersInRangeThirtyASecond() throws InterruptedException {
        ServerPlayer yuji = World.join(2);
        ServerPlayer near = World.join(2);
        near.setPos(10, 0, 0);
        ServerPlayer far = World.join(2);
        far.setPos(40, 0, 0);
        // One full Codec frame, with byte 3 marked so the relayed audio can be compared byte for
        // byte.
        byte[] frame = new byte[Codec.FRAME];
        frame[3] = 42;
        Net.CHANNEL.sendToServer(new Net.VoiceUp(frame));
        List<Net.VoiceDown> down = World.received(near, Net.VoiceDown.class);
        // near at 10 blocks hears one frame with the speaker's UUID and the same audio, far at 40
        // hears none, and the speaker gets no echo.
        assertEquals(1, down.size());
        assertEquals(yuji.m_20148_(), down.get(0).speaker());
        assertArrayEquals(frame, down.get(0).audio());
        assertEquals(0, heard(far) + heard(yuji));

        // Since near's count stays at 1, each send below is dropped: a 320-byte frame, one while
        // Simple Voice Chat is loaded, one with RELAY off, one while muted and one after near
        // stops listening.
        Net.CHANNEL.sendToServer(new Net.VoiceUp(new byte[320]));
        World.loadVoiceChat();
        Net.CHANNEL.sendToServer(new Net.VoiceUp(frame));
        ModList.get().unload("voicechat");
        Config.RELAY.set(false);
        Net.CHANNEL.sendToServer(new Net.VoiceUp(frame));
        Config.RELAY.set(true);
        ServerPlayer owner = mute(yuji);
        Net.CHANNEL.sendToServer(new Net.VoiceUp(frame));
        unmute(owner);
        send(near, new Net.Listen(false));
        Net.CHANNEL.sendToServer(new Net.VoiceUp(frame));
        assertEquals(1, heard(near));

        send(near, new Net.Listen(true));
        // The one-second sleep opens a fresh window; of 40 frames sent at once 30 pass, taking
        // near's count from 1 to 31.
        Thread.sleep(1000);
        for (int i = 0; i < 40; i++) Net.CHANNEL.sendToServer(new Net.VoiceUp(frame));
        assertEquals(31, heard(near));
    }

    @Test
    void simpleVoiceChatFeedsSpeechCancelsMutedMicrophoneAndCountsTalkForRika() {
        World.loadVoiceChat();
        ServerPlayer yuta = World.join(5);
        ServerPlayer rival = World.join(2);
        rival.setPos(5, 0, 0);
        RikaEntity rika = World.spawn(new RikaEntity(yuta.m_9236_()), 2, 0, 0);
        rika.getPersistentData().putString("OWNER_UUID", yuta.getStringUUID());

        ChantScreen screen = new ChantScreen(null);
        screen.m_6575_(Minecraft.m_91087_(), 400, 300);
        Button test = (Button) screen.widgets().stream().filter(w -> w.m_6035_().getString().equals("Test")).findFirst().orElseThrow();
        // The Test button is pressed before a loud 960-sample frame at 8000 and again after the
        // render, which must draw a fill of colour 0xFF80FF20 wider than 100.
        test.m_5691_();
        short[] audio = new short[960];
        Arrays.fill(audio, (short) 8000);
        World.HOST.voicechat.fire(new ClientSoundEvent(audio, false));
        GuiGraphics graphics = new GuiGraphics();
        screen.m_88315_(graphics, 0, 0, 0);
        test.m_5691_();
        assertTrue(graphics.fills.stream().anyMatch(f -> f.color() == 0xFF80FF20 && f.x1() - f.x0() > 100));

        ServerPlayer owner = mute(yuta);
        // While muted, each of 800 microphone packets is cancelled and none counts as talk, so
        // Rika says nothing.
        for (int i = 0; i < 800; i++) {
            MicrophonePacketEvent packet = mic(yuta);
            World.HOST.voicechat.fire(packet);
            assertTrue(packet.isCancelled());
        }
        World.tick(20);
        unmute(owner);
        assertFalse(World.bubbles(yuta).contains("WHO ARE YOU TALKING TO, YUTA?!"));
        // Unmuted, the same 800 packets pass and, 20 ticks on, count as Yuta talking near his
        // rival, so Rika's shout appears.
        for (int i = 0; i < 800; i++) {
            MicrophonePacketEvent packet = mic(yuta);
            World.HOST.voicechat.fire(packet);
            assertFalse(packet.isCancelled());
        }
        World.tick(20);
        assertTrue(World.bubbles(yuta).contains("WHO ARE YOU TALKING TO, YUTA?!"));
    }

    @Test
    void codecRoundTripsWithinMuLawErrorAndClampsExtremes() {
        short[] all = new short[65536];
        for (int i = 0; i < all.length; i++) all[i] = (short) (i - 32768);
        short[] back = Codec.decode(Codec.encode(all));
        for (int i = 0; i < all.length; i++) {
            // Samples are clamped to ±32635 and may come back off by up to (|x| + 132) / 32; for
            // 1000 that is 35, and the decoded 988 is 12 off.
            int x = Math.max(-32635, Math.min(32635, all[i]));
            assertTrue(Math.abs(back[i] - x) <= (Math.abs(x) + 132) / 32, "sample " + x + " came back " + back[i]);
        }
        // Silence encodes to 0xFF, and the extremes come back as ±32124.
        assertEquals((byte) 0xFF, Codec.encode(new short[] {0})[0]);
        assertArrayEquals(new short[] {32124, -32124, 988}, Codec.decode(Codec.encode(new short[] {32767, -32768, 1000})));
    }

    @Test
    void packetsSurviveTheWireWithSignedByteStylesAndCutBubbles() {
        World.join(2);
        ServerPlayer p = World.join(2);
        var to = PacketDistributor.PLAYER.with(() -> p);
        int from = Net.CHANNEL.sent.size();
        List<Object> sent = List.of(new Net.Vocab(List.of("open the sky", "ao"), true, false, 128),
                new Net.Hold(true), new Net.Curse(6), new Net.Ask("HOW DO YOU PLEAD?"), new Net.Bubble(70000, "hi", 2, 5));
        for (Object m : sent) Net.CHANNEL.send(to, m);
        assertEquals(sent, Net.CHANNEL.sent.subList(from, from + sent.size()).stream().map(s -> s.message()).toList());
        UUID id = UUID.randomUUID();
        Net.CHANNEL.send(to, new Net.VoiceDown(id, new byte[] {1, -2, 3}));
        Net.VoiceDown down = World.received(p, Net.VoiceDown.class).get(0);
        assertEquals(id, down.speaker());
        assertArrayEquals(new byte[] {1, -2, 3}, down.audio());
        Net.CHANNEL.send(to, new Net.Bubble(70000, "hi", 200, -3));
        Net.bubble(p, p, "§c" + "x".repeat(300), 1);
        Net.bubble(p, p, "§lBlue§", 0);
        List<Net.Bubble> bubbles = World.received(p, Net.Bubble.class);
        // A style of 200 arrives as the signed byte -56, 200 minus 256, while 70000 and -3 keep
        // their values.
        assertEquals(new Net.Bubble(70000, "hi", -56, -3), bubbles.get(1));
        // Net.bubble drops the § code, cuts the text to 256 characters, takes its last argument as
        // the style and sets the effect to 0.
        assertEquals(new Net.Bubble(p.m_19879_(), "x".repeat(256), 1, 0), bubbles.get(2));
        // A trailing lone § is dropped too, leaving Blue.
        assertEquals("Blue", bubbles.get(3).text());
    }

    @Test
    void saidLimitIsPerPlayerApartFromVoiceAndOpensAgainAfterASecond() throws InterruptedException {
        ServerPlayer yuji = World.join(2);
        ServerPlayer todo = World.join(2);
        todo.setPos(5, 0, 0);
        // Seven Said packets at once give six echoes, so six pass per player until the window
        // reopens.
        for (int i = 0; i < 7; i++) Net.CHANNEL.sendToServer(new Net.Said(List.of("maximum"), 1f, false));
        assertEquals(6, echoes(yuji));
        send(todo, new Net.Said(List.of("maximum"), 1f, false));
        assertEquals(1, echoes(todo));
        Net.CHANNEL.sendToServer(new Net.VoiceUp(new byte[Codec.FRAME]));
        assertEquals(1, heard(todo));
        Thread.sleep(1000);
        Net.CHANNEL.sendToServer(new Net.Said(List.of("maximum"), 1f, false));
        assertEquals(7, echoes(yuji));
    }
}
