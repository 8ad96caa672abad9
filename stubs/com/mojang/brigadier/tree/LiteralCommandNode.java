// Stand-in for brigadier's LiteralCommandNode (not brigadier's code): a node matching one fixed word.
package com.mojang.brigadier.tree;

import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;

import org.jetbrains.annotations.Nullable;

/**
 * Returns false and restores the cursor on a mismatch; brigadier's literal node throws a syntax
 * exception instead.
 */
public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, @Nullable Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    public String getLiteral() {
        return literal;
    }

    @Override
    public String getName() {
        return literal;
    }

    @Override
    public boolean parse(StringReader reader, Map<String, Object> arguments) {
        int start = reader.getCursor();
        if (reader.readWord().equals(literal)) return true;
        reader.setCursor(start);
        return false;
    }
}
