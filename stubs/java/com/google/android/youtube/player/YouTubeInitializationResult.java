package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube player's initialization result (see YouTubePlayer): the stand-in
 * player always initializes, so no failure reason is ever reported.
 */
public enum YouTubeInitializationResult {
    SUCCESS
}
