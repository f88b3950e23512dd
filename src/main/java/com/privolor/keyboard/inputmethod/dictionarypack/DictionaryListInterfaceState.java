package com.privolor.keyboard.inputmethod.dictionarypack;

/**
 * The state of the dictionary list screen that its word list rows share.
 */
public class DictionaryListInterfaceState {
}
