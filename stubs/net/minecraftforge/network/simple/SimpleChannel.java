// Stand-in for Forge 47's SimpleChannel. send() encodes a message with its id into a buffer and
// decodes it again by that id before the consumer runs, so the wire format is exercised. Packets
// to the local player run the client consumers; every packet sent to any player is kept. A packet
// to the server runs its consumer on the game's thread.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    public record Sent(ServerPlayer to, Object message) {}

    private record Message<M>(int id, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {}

    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byId = new HashMap<>();
    public final List<Sent> sent = new ArrayList<>();

    /**
     * The name is ignored, so channels here are not told apart by name.
     */
    public SimpleChannel(ResourceLocation name) {}

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(type, id, direction);
    }

    public void send(PacketDistributor.PacketTarget target, Object message) {
        Object arrived = wire(message, NetworkDirection.PLAY_TO_CLIENT);
        sent.add(new Sent(target.player(), arrived));
        // The consumer runs at once on the calling thread, unlike Forge's consumerMainThread,
        // which queues it onto the main thread.
        if (target.player() == Minecraft.m_91087_().f_91074_) consume(arrived, null);
    }

    /** The consumer runs on the game's thread: at once there, from any other thread at its next tick. */
    public void sendToServer(Object message) {
        Object arrived = wire(message, NetworkDirection.PLAY_TO_SERVER);
        ServerPlayer sender = (ServerPlayer) Minecraft.m_91087_().f_91074_;
        Minecraft.m_91087_().execute(() -> consume(arrived, sender));
    }

    @SuppressWarnings("unchecked")
    private <M> Object wire(M message, NetworkDirection direction) {
        Message<M> m = (Message<M>) byType.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("Unregistered message " + message.getClass());
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(m.id());
        m.encoder().accept(message, buf);
        Message<?> back = byId.get((int) buf.readByte());
        if (back == null || back.direction() != direction)
            throw new IllegalStateException("No " + direction + " message for " + message.getClass());
        return back.decoder().apply(buf);
    }

    @SuppressWarnings("unchecked")
    private <M> void consume(M message, ServerPlayer sender) {
        Message<M> m = (Message<M>) byType.get(message.getClass());
        // This context offers only getSender; Forge's also has enqueueWork and setPacketHandled.
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        m.consumer().accept(message, () -> context);
    }

    public class MessageBuilder<M> {
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(Class<M> type, int id, NetworkDirection direction) {
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() {
            Message<M> m = new Message<>(id, direction, encoder, decoder, consumer);
            if (byId.put(id, m) != null) throw new IllegalStateException("Duplicate message id " + id);
            byType.put(type, m);
        }
    }
}
