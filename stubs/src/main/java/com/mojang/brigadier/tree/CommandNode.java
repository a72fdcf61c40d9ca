// Stand-in for Brigadier's command tree node: a literal with its requirement, command and children.
package com.mojang.brigadier.tree;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;

public class CommandNode<S> {
    private final String name;
    private final Predicate<S> requirement;
    private final Command<S> command;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public CommandNode(String name, Predicate<S> requirement, Command<S> command) { this.name = name; this.requirement = requirement; this.command = command; }

    public String getName() { return name; }
    public Command<S> getCommand() { return command; }
    public boolean canUse(S source) { return requirement.test(source); }
    public CommandNode<S> getChild(String name) { return children.get(name); }
    /**
     * A child with the same name replaces the old one; Brigadier merges into the existing node
     * instead.
     */
    public void addChild(CommandNode<S> node) { children.put(node.getName(), node); }
}
