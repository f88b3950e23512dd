/*
 * Declares an empty class with no fields or methods.
 */
package com.privolor.keyboard.ui.boomtext;

public class BackgroundsApi {}
