/* Stand-in for Brigadier: SuggestionsBuilder, gathers completions for the word that starts at start. */
package com.mojang.brigadier.suggestion;

import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String input;
    private final int start;
    /**
     * A TreeSet, so suggestions come out sorted case-sensitively and carry no text range;
     * Brigadier sorts them ignoring case and gives each suggestion a range.
     */
    private final TreeSet<String> texts = new TreeSet<>();

    public SuggestionsBuilder(String input, int start) {
        this.input = input;
        this.start = start;
    }

    public String getInput() {
        return input;
    }

    public int getStart() {
        return start;
    }

    public String getRemaining() {
        return input.substring(start);
    }

    public String getRemainingLowerCase() {
        return getRemaining().toLowerCase(Locale.ROOT);
    }

    public SuggestionsBuilder suggest(String text) {
        if (!text.equals(getRemaining())) texts.add(text);
        return this;
    }

    public Suggestions build() {
        return new Suggestions(texts.stream().map(Suggestion::new).toList());
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(build());
    }
}
