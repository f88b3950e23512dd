package com.privolor.keyboard.ui.event;

/**
 * Posted on the global event bus when the keyboard activation step may have changed.
 */
public class ActivationStepChangedEvent {
}
