package com.taldavo.data;

/**
 * Plain mutable result: a success flag and a message, both public; hasError and errorMessage
 * tell a refused chat start.
 */
public class ApiStatus {
    public boolean success;
    public String message;
    public boolean hasError;
    public String errorMessage;
}
