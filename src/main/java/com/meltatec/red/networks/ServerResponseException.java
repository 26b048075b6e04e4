/*
 * Unchecked exception that carries the server's error text as its message, so it can pass through
 * stream callbacks without a throws clause.
 */
package com.meltatec.red.networks;

/**
 * An error the server reported in its answer; BaseObserver hands its message to the screen.
 */
public class ServerResponseException extends RuntimeException {

    public ServerResponseException(String message) {
        super(message);
    }
}
