package com.renbenix.android.exception;

/**
 * Thrown when the microphone recorder cannot be set up or started.
 */
public class InitializeException extends Exception {

    public InitializeException(String message) {
        super(message);
    }
}
