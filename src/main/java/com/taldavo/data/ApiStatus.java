package com.taldavo.data;

/**
 * Plain mutable result: a success flag and a message, both public; hasError and errorMessage
 * tell a refused chat start.
 */
public class ApiStatus {
    public boolean success;
    public String message;
    /** Set on a reply that carries the server's refusal (errorMessage) instead of data. */
    public boolean hasError;
    public String errorMessage;
}
