// Stand-in for Forge's ForgeConfigSpec: config values with defaults and validation, filled from a TOML config.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ForgeConfigSpec {
    private static final Logger LOG = LoggerFactory.getLogger("ForgeConfigSpec");
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    public List<ConfigValue<?>> getValues() {
        return values;
    }

    /** Takes each value the config holds that passes its check; a missing or failing one keeps its default. */
    public void acceptConfig(Config config) {
        // Nothing is corrected in the file: Forge writes the default back for a missing or invalid
        // value and saves the config. Here the file is left as it is, and a value that fails keeps
        // whatever it held before.
        for (ConfigValue<?> v : values) {
            Object raw = config.get(v.path);
            if (raw == null) continue;
            if (!v.accept(raw)) LOG.warn("Config value {} = {} is not valid, keeping {}", String.join(".", v.path), raw, v.get());
        }
    }

    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /** The comments go to the config file, which this stand-in only reads. */
        public Builder comment(String... lines) {
            return this;
        }

        public Builder push(String name) {
            section.add(name);
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V v) {
            values.add(v);
            return v;
        }

        private List<String> path(String name) {
            List<String> p = new ArrayList<>(section);
            p.add(name);
            return p;
        }

        public <T> ConfigValue<T> define(String name, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(path(name), defaultValue, validator));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, min, max));
        }

        public LongValue defineInRange(String name, long defaultValue, long min, long max) {
            return add(new LongValue(path(name), defaultValue, min, max));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            // One invalid element rejects the whole list here, while Forge's correction drops only
            // the failing elements.
            return add(new ConfigValue<>(path(name), defaultValue,
                    o -> o instanceof List<?> l && l.stream().allMatch(elementValidator)));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(List.copyOf(values));
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        private final T defaultValue;
        private final Predicate<Object> validator;
        private T value;

        ConfigValue(List<String> path, T defaultValue, Predicate<Object> validator) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.value = defaultValue;
        }

        public T getDefault() {
            return defaultValue;
        }

        /**
         * Gives the default before any config is accepted; Forge's ConfigValue throws an
         * IllegalStateException when read before its config is loaded.
         */
        @Override
        public T get() {
            return value;
        }

        public void set(T v) {
            value = v;
        }

        /** The raw value in this value's type, or null when it cannot be one. */
        Object convert(Object raw) {
            return raw;
        }

        @SuppressWarnings("unchecked")
        boolean accept(Object raw) {
            Object v = convert(raw);
            if (v == null || !validator.test(v)) return false;
            value = (T) v;
            return true;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue, o -> o instanceof Boolean);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue, o -> o instanceof Integer i && i >= min && i <= max);
        }

        @Override
        Object convert(Object raw) {
            return raw instanceof Number n && n.longValue() == n.intValue() ? n.intValue() : null;
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(List<String> path, long defaultValue, long min, long max) {
            super(path, defaultValue, o -> o instanceof Long l && l >= min && l <= max);
        }

        @Override
        Object convert(Object raw) {
            return raw instanceof Number n ? n.longValue() : null;
        }
    }
}
