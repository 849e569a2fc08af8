// Stand-in for Minecraft 1.20.1's FriendlyByteBuf over a Netty buffer, with the wire format of the
// calls the mod makes.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.IntFunction;

/**
 * Wraps a Netty ByteBuf instead of extending it as Minecraft's FriendlyByteBuf does, so only the
 * reads and writes written here exist.
 */
public class FriendlyByteBuf {
    private final ByteBuf buf;

    public FriendlyByteBuf(ByteBuf buf) {
        this.buf = buf;
    }

    public FriendlyByteBuf writeFloat(float v) {
        buf.writeFloat(v);
        return this;
    }

    public float readFloat() {
        return buf.readFloat();
    }

    public FriendlyByteBuf writeBoolean(boolean v) {
        buf.writeBoolean(v);
        return this;
    }

    public boolean readBoolean() {
        return buf.readBoolean();
    }

    public FriendlyByteBuf writeByte(int v) {
        buf.writeByte(v);
        return this;
    }

    public byte readByte() {
        return buf.readByte();
    }

    public FriendlyByteBuf m_130130_(int value) {
        while ((value & -128) != 0) {
            buf.writeByte(value & 127 | 128);
            value >>>= 7;
        }
        buf.writeByte(value);
        return this;
    }

    public int m_130242_() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = buf.readByte();
            value |= (b & 127) << shift;
            if ((b & 128) == 0) return value;
        }
    }

    /**
     * Only the character count is checked here, whereas Minecraft's writeUtf also refuses a string
     * whose UTF-8 bytes exceed a limit derived from max.
     */
    public FriendlyByteBuf m_130072_(String s, int max) {
        if (s.length() > max) throw new IllegalStateException("String too big (was " + s.length() + " characters, max " + max + ")");
        return m_130087_(s.getBytes(StandardCharsets.UTF_8));
    }

    public String m_130136_(int max) {
        String s = new String(m_130101_(max * 4), StandardCharsets.UTF_8);
        if (s.length() > max) throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + max + ")");
        return s;
    }

    public FriendlyByteBuf m_130087_(byte[] bytes) {
        m_130130_(bytes.length);
        buf.writeBytes(bytes);
        return this;
    }

    public byte[] m_130101_(int max) {
        int length = m_130242_();
        if (length > max) throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + max);
        byte[] bytes = new byte[length];
        buf.readBytes(bytes);
        return bytes;
    }

    public FriendlyByteBuf m_130077_(UUID id) {
        buf.writeLong(id.getMostSignificantBits());
        buf.writeLong(id.getLeastSignificantBits());
        return this;
    }

    public UUID m_130259_() {
        return new UUID(buf.readLong(), buf.readLong());
    }

    public <T> void m_236828_(Collection<T> items, BiConsumer<FriendlyByteBuf, T> writer) {
        m_130130_(items.size());
        for (T item : items) writer.accept(this, item);
    }

    public <T, C extends Collection<T>> C m_236838_(IntFunction<C> factory, Function<FriendlyByteBuf, T> reader) {
        int size = m_130242_();
        C items = factory.apply(size);
        for (int i = 0; i < size; i++) items.add(reader.apply(this));
        return items;
    }
}
