/*
 * Holds one value that may be null and cannot be changed after construction.
 */
package com.privolor.keyboard.utils;

/**
 * Holds one value, so that a held null can be told apart from nothing held.
 */
public class Wrapper<T> {
    private final T value;

    public Wrapper(final T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
