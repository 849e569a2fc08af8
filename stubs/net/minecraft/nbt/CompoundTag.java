// Stand-in for Minecraft 1.20.1's CompoundTag: a map, with the SRG and Mojang names the mod calls.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new HashMap<>();

    public double m_128459_(String key) {
        return values.get(key) instanceof Number n ? n.doubleValue() : 0;
    }

    public double getDouble(String key) {
        return m_128459_(key);
    }

    public void m_128347_(String key, double value) {
        values.put(key, value);
    }

    public void putDouble(String key, double value) {
        m_128347_(key, value);
    }

    public String m_128461_(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    public String getString(String key) {
        return m_128461_(key);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void m_128379_(String key, boolean value) {
        values.put(key, (byte) (value ? 1 : 0));
    }

    public boolean m_128471_(String key) {
        return m_128459_(key) != 0;
    }

    public void m_128356_(String key, long value) {
        values.put(key, value);
    }

    public long m_128454_(String key) {
        return values.get(key) instanceof Number n ? n.longValue() : 0;
    }

    public boolean m_128441_(String key) {
        return values.containsKey(key);
    }

    /** A copy-free view: the compound stored under the key, or a new one that is not stored. */
    public CompoundTag m_128469_(String key) {
        return values.get(key) instanceof CompoundTag t ? t : new CompoundTag();
    }

    public void m_128365_(String key, Tag tag) {
        values.put(key, tag);
    }
}
