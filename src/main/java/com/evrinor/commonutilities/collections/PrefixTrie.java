package com.evrinor.commonutilities.collections;

import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/** Maps strings to values and finds the value of the longest key that starts a given text. */
public class PrefixTrie<T> {

    private final Map<Character, PrefixTrie<T>> children = new HashMap<>();
    @Nullable
    private T value;

    public void put(final String key, final T value) {
        PrefixTrie<T> node = this;

        for (int i = 0; i < key.length(); i++) {
            PrefixTrie<T> child = node.children.get(key.charAt(i));

            if (child == null) {
                child = new PrefixTrie<>();
                node.children.put(key.charAt(i), child);
            }

            node = child;
        }

        node.value = value;
    }

    /** Returns the value of the longest key that is a prefix of the given text, or null. */
    @Nullable
    public T matchPrefix(final String text) {
        PrefixTrie<T> node = this;
        T match = value;

        for (int i = 0; (i < text.length()) && ((node = node.children.get(text.charAt(i))) != null); i++) {
            if (node.value != null) {
                match = node.value;
            }
        }

        return match;
    }
}
