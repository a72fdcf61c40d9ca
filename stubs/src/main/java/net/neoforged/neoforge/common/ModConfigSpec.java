// Stand-in for NeoForge's ModConfigSpec: typed values with defaults, read from a TOML file.
package net.neoforged.neoforge.common;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) { this.values = values; }

    @Override
    public void load(Path file) {
        Config config = null;
        // A missing file is not created and bad values are not written back; NeoForge creates and
        // corrects the file.
        if (Files.exists(file)) {
            try {
                config = new TomlParser().parse(Files.readString(file));
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        for (ConfigValue<?> value : values) value.read(config);
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /**
         * Comments are discarded; NeoForge attaches them to the next defined value.
         */
        public Builder comment(String... comment) { return this; }

        public BooleanValue define(String path, boolean defaultValue) { return add(new BooleanValue(path, defaultValue)); }
        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) { return add(new DoubleValue(path, defaultValue, min, max)); }
        public ModConfigSpec build() { return new ModConfigSpec(values); }

        private <V extends ConfigValue<?>> V add(V value) { values.add(value); return value; }
    }

    public abstract static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final T defaultValue;
        private T value;

        ConfigValue(String path, T defaultValue) { this.path = path; this.defaultValue = defaultValue; this.value = defaultValue; }

        abstract T accept(Object raw);

        void read(Config config) {
            T read = config == null ? null : accept(config.get(path));
            value = read == null ? defaultValue : read;
        }

        /**
         * Before load this returns the default; NeoForge throws when the config is not yet loaded.
         */
        @Override public T get() { return value; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) { super(path, defaultValue); }

        @Override Boolean accept(Object raw) { return raw instanceof Boolean b ? b : null; }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min, max;

        DoubleValue(String path, double defaultValue, double min, double max) { super(path, defaultValue); this.min = min; this.max = max; }

        @Override Double accept(Object raw) { return raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null; }
    }
}
