/*
 * Static factories that create empty or copied standard collections with the element type inferred
 * at the call site.
 */
package com.privolor.keyboard.inputmethod.latin.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.WeakHashMap;

/**
 * Typed factories for collections.
 */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<>();
    }

    /**
     * Copies the elements, so later changes to either list do not affect the other.
     */
    public static <E> ArrayList<E> newArrayList(final Collection<E> collection) {
        return new ArrayList<>(collection);
    }

    /**
     * The capacity only reserves room; the new list still has size 0.
     */
    public static <E> ArrayList<E> newArrayListWithCapacity(final int capacity) {
        return new ArrayList<>(capacity);
    }

    public static <E> HashSet<E> newHashSet() {
        return new HashSet<>();
    }

    /**
     * Keys are held weakly, so an entry disappears once its key is no longer used elsewhere.
     */
    public static <K, V> WeakHashMap<K, V> newWeakHashMap() {
        return new WeakHashMap<>();
    }
}
