/*
 * Wraps one string so that method signatures can require a package name; the value is not checked.
 */
package com.privolor.data;

/**
 * A package name, e.g. a keyboard theme's, passed where a plain String could be any text.
 */
public class PackageName {

    public final String value;

    public PackageName(String value) {
        this.value = value;
    }
}
