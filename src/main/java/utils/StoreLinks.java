/*
 * Holds one store address constant; the private constructor prevents instances.
 */
package utils;

/**
 * Store links: the keyboard app's store page, to which callers add their referrer parameters
 * ("&referrer=...").
 */
public final class StoreLinks {
    /**
     * The address already carries a query, so appended parameters start with an ampersand.
     */
    public static final String storeUrl = "https://play.google.com/store/apps/details?id=com.privolor.keyboard";

    private StoreLinks() {}
}
