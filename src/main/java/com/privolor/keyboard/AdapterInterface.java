package com.privolor.keyboard;

/**
 * Marks the app's list adapters.
 */
public interface AdapterInterface {
}
