// Stand-in for Minecraft's MutableComponent (not the game's code): a literal or translatable text with arguments and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;
import org.jetbrains.annotations.Nullable;

public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");

    private final @Nullable String literal;
    private final @Nullable String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    private MutableComponent(@Nullable String literal, @Nullable String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(Objects.requireNonNull(text), null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object[] args) {
        return new MutableComponent(null, Objects.requireNonNull(key), args.clone());
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(literal, key, args);
        copy.siblings.addAll(siblings);
        return copy;
    }

    /** The translation key, or null for literal text. */
    public @Nullable String getKey() {
        return key;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(literal != null ? literal : translate());
        for (Component sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    private String translate() {
        String pattern = Language.getInstance().getOrDefault(key);
        Matcher matcher = FORMAT.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String replacement;
            // Any letter after % takes the next or the numbered argument here, and an index past
            // the arguments leaves the specifier as written; Minecraft accepts only %s and %%, and
            // on any other specifier or a bad index shows the whole pattern unformatted.
            if (matcher.group(2).equals("%")) {
                replacement = "%";
            } else {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                replacement = index >= 0 && index < args.length ? argString(args[index]) : matcher.group();
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    private static String argString(@Nullable Object arg) {
        return arg instanceof Component component ? component.getString() : String.valueOf(arg);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent other && Objects.equals(literal, other.literal)
                && Objects.equals(key, other.key) && Arrays.equals(args, other.args) && siblings.equals(other.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(literal, key, Arrays.hashCode(args), siblings);
    }

    @Override
    public String toString() {
        return literal != null ? "literal{" + literal + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
