// Stand-in for Brigadier's LiteralArgumentBuilder, also the built node.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class LiteralArgumentBuilder<S> {

    private final String literal;
    private final Map<String, LiteralArgumentBuilder<S>> children = new HashMap<>();
    private Predicate<S> requirement = source -> true;
    private Command<S> command;

    private LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    public LiteralArgumentBuilder<S> requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return this;
    }

    public LiteralArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    public LiteralArgumentBuilder<S> then(LiteralArgumentBuilder<S> child) {
        // A repeated literal replaces the earlier child here; Brigadier merges the two nodes
        // instead.
        children.put(child.literal, child);
        return this;
    }

    // Null for a missing word or a requirement not met.
    public Command<S> find(List<String> words, S source) {
        if (!requirement.test(source)) {
            return null;
        }
        if (words.isEmpty()) {
            return command;
        }
        LiteralArgumentBuilder<S> child = children.get(words.get(0));
        return child == null ? null : child.find(words.subList(1, words.size()), source);
    }
}
