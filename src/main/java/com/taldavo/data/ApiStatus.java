package com.taldavo.data;

/**
 * Plain mutable result: a success flag and a message, both public.
 */
public class ApiStatus {
    public boolean success;
    public String message;
}
