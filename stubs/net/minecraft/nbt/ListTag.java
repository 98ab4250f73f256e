/* Stand-in for Minecraft 1.18.2: ListTag, with only the members the mod uses. */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * In this stub, getInt and getDouble convert any numeric element. The game's ListTag returns 0
 * unless that element is an int tag or a double tag, respectively.
 */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    /** getElementType: 0 while empty. */
    public byte m_7264_() { return list.isEmpty() ? 0 : type; }

    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public Tag remove(int i) { return list.remove(i); }

    @Override
    public Tag set(int i, Tag tag) {
        accepts(tag);
        return list.set(i, tag);
    }

    @Override
    public void add(int i, Tag tag) {
        accepts(tag);
        list.add(i, tag);
    }

    private void accepts(Tag tag) {
        if (!list.isEmpty() && tag.m_7060_() != type)
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.m_7060_() + " to list of " + type);
        type = tag.m_7060_();
    }

    /** getCompound: an empty compound when the entry is missing or not a compound. */
    public CompoundTag m_128728_(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** getString. */
    public String m_128778_(int i) {
        if (i < 0 || i >= list.size()) return "";
        Tag t = list.get(i);
        return t instanceof StringTag ? t.m_7916_() : t.toString();
    }

    /** getInt. */
    public int m_128763_(int i) { return i >= 0 && i < list.size() && list.get(i) instanceof NumericTag n ? n.m_7047_() : 0; }

    /** getDouble. */
    public double m_128772_(int i) { return i >= 0 && i < list.size() && list.get(i) instanceof NumericTag n ? n.m_7061_() : 0; }

    @Override public byte m_7060_() { return 9; }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        copy.type = type;
        for (Tag t : list) copy.list.add(t.m_6426_());
        return copy;
    }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        out.writeByte(m_7264_());
        out.writeInt(list.size());
        for (Tag t : list) t.m_6434_(out);
    }

    @Override public String m_7916_() { return list.stream().map(Tag::toString).collect(Collectors.joining(",", "[", "]")); }
    @Override public String toString() { return m_7916_(); }
}
