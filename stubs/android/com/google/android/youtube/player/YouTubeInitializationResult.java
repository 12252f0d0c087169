/*
 * Stand-in for the YouTube Android Player API's initialization result (no registry here serves
 * that library). The stand-in thumbnail view always initializes, so only SUCCESS is handed out;
 * the other value names why a real initialization could fail.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    INVALID_API_KEY
}
