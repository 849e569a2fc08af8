// Stand-in for Forge 47's ForgeConfigSpec: values with defaults, get and set, saved as key = value
// lines to the file its mod registered it under.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    public Path file;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    public void save() {
        if (file == null) return;
        StringBuilder out = new StringBuilder();
        for (ConfigValue<?> value : values) out.append(value.path).append(" = ").append(value.get()).append('\n');
        try {
            Files.writeString(file, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /**
         * Drops the lines; Forge writes them above the next value in the file.
         */
        public Builder comment(String... lines) {
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        public BooleanValue define(String path, boolean fallback) {
            return add(new BooleanValue(path, fallback));
        }

        public <T> ConfigValue<T> define(String path, T fallback) {
            return add(new ConfigValue<>(path, fallback));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String path, E fallback) {
            return add(new EnumValue<>(path, fallback));
        }

        /**
         * Ignores min and max; Forge checks loaded values against them and corrects any out of
         * range.
         */
        public IntValue defineInRange(String path, int fallback, int min, int max) {
            return add(new IntValue(path, fallback));
        }

        public DoubleValue defineInRange(String path, double fallback, double min, double max) {
            return add(new DoubleValue(path, fallback));
        }

        /**
         * The element check valid is never applied.
         */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> path,
                Supplier<List<? extends T>> fallback, Predicate<Object> valid) {
            return add(new ConfigValue<>(String.join(".", path), fallback.get()));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(List.copyOf(values));
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final String path;
        private final T fallback;
        private T value;

        ConfigValue(String path, T fallback) {
            this.path = path;
            this.fallback = fallback;
            this.value = fallback;
        }

        public T getDefault() {
            return fallback;
        }

        /**
         * Works before any file is loaded, where Forge's get throws IllegalStateException.
         */
        @Override
        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean fallback) {
            super(path, fallback);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int fallback) {
            super(path, fallback);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double fallback) {
            super(path, fallback);
        }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(String path, E fallback) {
            super(path, fallback);
        }
    }
}
