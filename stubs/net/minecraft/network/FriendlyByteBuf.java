/* Stand-in for Minecraft 1.18.2: FriendlyByteBuf (self-contained byte buffer, no netty), with only the members the mod uses. */
package net.minecraft.network;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

public class FriendlyByteBuf {
    private byte[] data;
    private int writerIndex, readerIndex;

    public FriendlyByteBuf() { data = new byte[64]; }

    /** A buffer to read the given bytes from. */
    public FriendlyByteBuf(byte[] bytes) {
        data = bytes.clone();
        writerIndex = bytes.length;
    }

    public int readableBytes() { return writerIndex - readerIndex; }

    /** The bytes written and not yet read. */
    public byte[] array() { return Arrays.copyOfRange(data, readerIndex, writerIndex); }

    public FriendlyByteBuf writeByte(int b) {
        if (writerIndex == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writerIndex++] = (byte) b;
        return this;
    }

    public byte readByte() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") past writerIndex(" + writerIndex + ")");
        return data[readerIndex++];
    }

    public FriendlyByteBuf writeBytes(byte[] bytes) {
        for (byte b : bytes) writeByte(b);
        return this;
    }

    public byte[] readBytes(int n) {
        byte[] out = new byte[n];
        for (int i = 0; i < n; i++) out[i] = readByte();
        return out;
    }

    private final DataOutput out = new DataOutputStream(new OutputStream() {
        @Override public void write(int b) { writeByte(b); }
    });
    /**
     * Reading a short, int, long, float or double past the written bytes throws an
     * UncheckedIOException that wraps an EOFException. Netty's buffer, like readByte here, throws
     * IndexOutOfBoundsException instead.
     */
    private final DataInput in = new DataInputStream(new InputStream() {
        @Override public int read() { return readerIndex < writerIndex ? readByte() & 0xFF : -1; }
    });

    private interface Io<T> { T run() throws IOException; }

    private <T> T io(Io<T> step) {
        try { return step.run(); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public FriendlyByteBuf writeBoolean(boolean v) { return writeByte(v ? 1 : 0); }
    public boolean readBoolean() { return readByte() != 0; }
    public FriendlyByteBuf writeShort(int v) { io(() -> { out.writeShort(v); return null; }); return this; }
    public short readShort() { return io(in::readShort); }
    public FriendlyByteBuf writeInt(int v) { io(() -> { out.writeInt(v); return null; }); return this; }
    public int readInt() { return io(in::readInt); }
    public FriendlyByteBuf writeLong(long v) { io(() -> { out.writeLong(v); return null; }); return this; }
    public long readLong() { return io(in::readLong); }
    public FriendlyByteBuf writeFloat(float v) { io(() -> { out.writeFloat(v); return null; }); return this; }
    public float readFloat() { return io(in::readFloat); }
    public FriendlyByteBuf writeDouble(double v) { io(() -> { out.writeDouble(v); return null; }); return this; }
    public double readDouble() { return io(in::readDouble); }

    /** writeVarInt: 7 bits a byte, high bit means more follow. */
    public FriendlyByteBuf m_130130_(int v) {
        while ((v & ~0x7F) != 0) {
            writeByte(v & 0x7F | 0x80);
            v >>>= 7;
        }
        return writeByte(v);
    }

    /** readVarInt. */
    public int m_130242_() {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            byte b = readByte();
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }

    /** writeUtf(s, maxLength). */
    public FriendlyByteBuf m_130072_(String s, int max) {
        if (s.length() > max) throw new RuntimeException("String too big (was " + s.length() + " characters, max " + max + ")");
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(b.length);
        return writeBytes(b);
    }

    /** writeUtf(s). */
    public FriendlyByteBuf m_130070_(String s) { return m_130072_(s, 32767); }

    /** readUtf(maxLength). */
    public String m_130136_(int max) {
        int n = m_130242_();
        // Both length limits throw a plain RuntimeException here. The game throws netty's
        // DecoderException with the same messages.
        if (n > max * 4) throw new RuntimeException("The received encoded string buffer length is longer than maximum allowed (" + n + " > " + max * 4 + ")");
        String s = new String(readBytes(n), StandardCharsets.UTF_8);
        if (s.length() > max) throw new RuntimeException("The received string length is longer than maximum allowed (" + s.length() + " > " + max + ")");
        return s;
    }

    /** readUtf(). */
    public String m_130277_() { return m_130136_(32767); }

    /** writeEnum. */
    public FriendlyByteBuf m_130068_(Enum<?> value) { return m_130130_(value.ordinal()); }

    /** readEnum. */
    public <T extends Enum<T>> T m_130066_(Class<T> type) { return type.getEnumConstants()[m_130242_()]; }

    /** writeUUID. */
    public FriendlyByteBuf m_130077_(UUID id) {
        writeLong(id.getMostSignificantBits());
        return writeLong(id.getLeastSignificantBits());
    }

    /** readUUID. */
    public UUID m_130259_() { return new UUID(readLong(), readLong()); }

    /** writeResourceLocation. */
    public FriendlyByteBuf m_130085_(ResourceLocation id) { return m_130070_(id.toString()); }

    /** readResourceLocation. */
    public ResourceLocation m_130281_() { return new ResourceLocation(m_130136_(32767)); }

    /** writeNbt: a null tag is written as the end byte 0. */
    public FriendlyByteBuf m_130079_(@Nullable CompoundTag tag) {
        if (tag == null) return writeByte(0);
        io(() -> { NbtIo.m_128941_(tag, out); return null; });
        return this;
    }

    /** readNbt: null for the end byte. */
    @Nullable
    public CompoundTag m_130260_() { return m_130261_(); }

    /** readAnySizeNbt. */
    @Nullable
    public CompoundTag m_130261_() {
        if (readableBytes() > 0 && data[readerIndex] == 0) {
            readerIndex++;
            return null;
        }
        // No size limit applies, so readNbt accepts as much as readAnySizeNbt. The game's readNbt
        // fails once the tag passes 2097152 bytes.
        return io(() -> NbtIo.m_128928_(in));
    }
}
