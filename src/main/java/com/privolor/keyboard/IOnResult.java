/*
 * One-method callback; finish receives the value when the asynchronous step is done.
 */
package com.privolor.keyboard;

/**
 * Receives the result of an asynchronous step.
 */
public interface IOnResult<T> {
    void finish(T result);
}
