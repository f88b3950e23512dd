package com.privolor.keyboard.inputmethod.annotations;

/**
 * Marks a member that is used from outside Java (by reflection, an animator or native code), so
 * that it is kept although no Java code calls it.
 */
public @interface ExternallyReferenced {
}
