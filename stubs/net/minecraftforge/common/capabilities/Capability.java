// Stand-in for Forge 47's Capability: a typed key.
package net.minecraftforge.common.capabilities;

public class Capability<T> {
    private final Class<T> type;

    public Capability(Class<T> type) {
        this.type = type;
    }

    public T cast(Object value) {
        return type.cast(value);
    }
}
