package com.google.android.gms.cast;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the cast device (a receiver on the TV), which no registry here serves and which is
 * not rebuilt. It takes the session, keeps whether the receiver plays, logs every message and
 * media info it receives under the tag "CastDevice", and answers the sender on a later turn of the
 * main loop, as a device on the network would.
 */
public class CastDevice {

    public interface Listener {
        void onConnected();

        void onDisconnected();
    }

    private static final String TAG = "CastDevice";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String friendlyName;
    private Listener listener;
    private boolean playing;

    private CastDevice(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    /** The one receiver this stand-in network holds. */
    public static CastDevice discover() {
        return new CastDevice("Chromecast");
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void connect(final Listener listener) {
        this.listener = listener;
        Log.i(TAG, "session started");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConnected();
            }
        });
    }

    public void disconnect() {
        playing = false;
        Log.i(TAG, "session ended");
        final Listener ended = listener;
        listener = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                ended.onDisconnected();
            }
        });
    }

    public boolean isPlaying() {
        return playing;
    }

    public void play() {
        playing = true;
        Log.i(TAG, "play");
    }

    public void pause() {
        playing = false;
        Log.i(TAG, "pause");
    }

    public void sendMessage(String message) {
        Log.i(TAG, "message " + message);
    }

    public void setMediaInfo(String json) {
        Log.i(TAG, "media info " + json);
    }
}
