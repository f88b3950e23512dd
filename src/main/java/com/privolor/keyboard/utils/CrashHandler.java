/*
 * Declares an interface with no methods, constants or supertypes.
 */
package com.privolor.keyboard.utils;

public interface CrashHandler {
}
