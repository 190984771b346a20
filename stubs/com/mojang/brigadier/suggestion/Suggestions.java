// Stand-in for Brigadier 1.3 (com.mojang.brigadier.suggestion.Suggestions): only what the mods call; not the real class.
package com.mojang.brigadier.suggestion;

import java.util.List;

/** Stand-in: suggestions are plain texts (the real class holds ranged Suggestion objects). */
public class Suggestions {
    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = List.copyOf(list);
    }

    public boolean isEmpty() { return list.isEmpty(); }
}
