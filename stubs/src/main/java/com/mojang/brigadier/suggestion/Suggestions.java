// Stand-in for the host class com.mojang.brigadier.suggestion.Suggestions: only what the mod uses (see README, stubs/).
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = list;
    }

    public List<String> getList() {
        return list;
    }
}
