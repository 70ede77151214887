package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the YouTube player fragment (see YouTubePlayer): no video is decoded. It keeps the
 * player's state honestly (the cued id, playing or paused), calls the listeners as a player would,
 * and shows a plain placeholder with the video id, in white on the player's black.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider, YouTubePlayer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnInitializedListener initializedListener;
    private PlayerStateChangeListener stateListener;
    private PlaybackEventListener playbackListener;
    private TextView placeholder;
    private String videoId;
    private boolean playing;
    private boolean released;

    /** Success is reported once the fragment's view exists. */
    public void initialize(String developerKey, OnInitializedListener listener) {
        initializedListener = listener;
        if (placeholder != null)
            listener.onInitializationSuccess(this, this, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        placeholder = new TextView(inflater.getContext());
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setText("YouTube");
        return placeholder;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (initializedListener != null)
            initializedListener.onInitializationSuccess(this, this, false);
    }

    @Override
    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        checkReleased();
        stateListener = listener;
    }

    @Override
    public void setPlaybackEventListener(PlaybackEventListener listener) {
        checkReleased();
        playbackListener = listener;
    }

    @Override
    public void setPlayerStyle(PlayerStyle style) {
        checkReleased();
    }

    /** Loading is reported at once and the load completes on a later turn of the main loop. */
    @Override
    public void cueVideo(final String id) {
        checkReleased();
        videoId = id;
        playing = false;
        placeholder.setText("YouTube: " + id);
        if (stateListener != null)
            stateListener.onLoading();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released && stateListener != null && id.equals(videoId))
                    stateListener.onLoaded(id);
            }
        });
    }

    @Override
    public boolean isPlaying() {
        checkReleased();
        return playing;
    }

    /** Playback starts, as it stops, on a later turn of the main loop. */
    @Override
    public void play() {
        checkReleased();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released || videoId == null || playing)
                    return;
                playing = true;
                placeholder.setText("YouTube: " + videoId + " ▶");
                if (playbackListener != null)
                    playbackListener.onPlaying();
            }
        });
    }

    @Override
    public void pause() {
        checkReleased();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released || !playing)
                    return;
                playing = false;
                placeholder.setText("YouTube: " + videoId + " ❚❚");
                if (playbackListener != null)
                    playbackListener.onPaused();
            }
        });
    }

    @Override
    public void release() {
        released = true;
        playing = false;
    }

    private void checkReleased() {
        if (released)
            throw new IllegalStateException("This YouTubePlayer has been released");
    }
}
