// Stand-in for NeoForge's ModConfigSpec (not NeoForge's code): config values with defaults, ranges, comments and translation keys, held in memory.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.neoforged.fml.config.IConfigSpec;
import org.jetbrains.annotations.Nullable;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    /** The values defined by the builder, in definition order. */
    public List<ConfigValue<?>> getValues() {
        return values;
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private List<String> comment = List.of();
        private @Nullable String translation;

        public Builder comment(String... lines) {
            comment = List.of(lines);
            return this;
        }

        public Builder translation(String key) {
            translation = key;
            return this;
        }

        /**
         * Integer ranges are the only kind of value this stub can define, and paths are used as
         * given, without the push and pop of sections that NeoForge's builder has.
         */
        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            if (min > max || defaultValue < min || defaultValue > max) {
                throw new IllegalArgumentException("Default " + defaultValue + " of " + path + " is outside " + min + ".." + max);
            }
            IntValue value = new IntValue(path, defaultValue, min, max, comment, translation);
            values.add(value);
            comment = List.of();
            translation = null;
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final T defaultValue;
        private final List<String> comment;
        private final @Nullable String translation;
        private T value;

        ConfigValue(String path, T defaultValue, List<String> comment, @Nullable String translation) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = Collections.unmodifiableList(comment);
            this.translation = translation;
            this.value = defaultValue;
        }

        /**
         * This stub returns the default until set is called and reads no config file; NeoForge's
         * ConfigValue.get throws instead while its config is not loaded.
         */
        public T get() {
            return value;
        }

        /** Sets the value; a value the spec does not allow is refused. */
        public void set(T newValue) {
            if (!isValid(newValue)) {
                throw new IllegalArgumentException("Invalid value for " + path + ": " + newValue);
            }
            value = newValue;
        }

        protected boolean isValid(T candidate) {
            return candidate != null;
        }

        public String getPath() {
            return path;
        }

        public @Nullable String getTranslationKey() {
            return translation;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(String path, int defaultValue, int min, int max, List<String> comment, @Nullable String translation) {
            super(path, defaultValue, comment, translation);
            this.min = min;
            this.max = max;
        }

        public int getAsInt() {
            return get();
        }

        @Override
        protected boolean isValid(Integer candidate) {
            return candidate != null && candidate >= min && candidate <= max;
        }
    }
}
