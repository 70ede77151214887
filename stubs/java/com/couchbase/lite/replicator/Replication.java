/*
 * Pulls the documents of the set channels from the remote once, on a background thread. start
 * marks the replication active. pull sends one GET and saves each returned document under its _id.
 * notifyListeners then sets the status on the main thread (idle on success, offline on an
 * IOException, stopped on any other failure) and calls the listeners.
 */
package com.couchbase.lite.replicator;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.auth.Authenticator;
import com.couchbase.lite.auth.BasicAuthenticator;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the Couchbase Lite 1.x stand-in (no registry here serves it): a small working
 * replacement with only the members the app calls. The pull replication asks its remote once for
 * the documents of its channels (GET remote?channels=a,b with the authenticator's Basic
 * credentials; the answer is the stand-ins' own feed, {"docs": [{"_id": ..., ...}]}), saves each
 * into its database and goes idle; a server that can't be reached makes it go offline.
 */
public class Replication {

    public enum ReplicationStatus { REPLICATION_STOPPED, REPLICATION_OFFLINE, REPLICATION_IDLE, REPLICATION_ACTIVE }

    public interface ChangeListener {
        void changed(ChangeEvent event);
    }

    public static class ChangeEvent {
        private final Replication source;
        private final Throwable error;

        ChangeEvent(Replication source, Throwable error) {
            this.source = source;
            this.error = error;
        }

        public Replication getSource() {
            return source;
        }

        public Throwable getError() {
            return error;
        }
    }

    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private final List<ChangeListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Database database;
    private final URL remote;
    private List<String> channels = new ArrayList<>();
    private Authenticator authenticator;
    private ReplicationStatus status = ReplicationStatus.REPLICATION_STOPPED;

    public Replication(Database database, URL remote) {
        this.database = database;
        this.remote = remote;
    }

    /**
     * This stub ignores the flag and pulls once per start, whereas a continuous replication in
     * Couchbase Lite keeps running and follows new changes.
     */
    public void setContinuous(boolean continuous) {
    }

    public void setChannels(List<String> channels) {
        this.channels = channels;
    }

    public void setAuthenticator(Authenticator authenticator) {
        this.authenticator = authenticator;
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public ReplicationStatus getStatus() {
        return status;
    }

    /** Pulls off the main thread; the listeners hear the outcome on the main thread. */
    public void start() {
        if (status == ReplicationStatus.REPLICATION_ACTIVE)
            return;
        status = ReplicationStatus.REPLICATION_ACTIVE;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ReplicationStatus outcome = ReplicationStatus.REPLICATION_IDLE;
                Throwable error = null;
                try {
                    pull();
                } catch (IOException e) {
                    outcome = ReplicationStatus.REPLICATION_OFFLINE;
                    error = e;
                } catch (RuntimeException | CouchbaseLiteException e) {
                    outcome = ReplicationStatus.REPLICATION_STOPPED;
                    error = e;
                }
                notifyListeners(outcome, error);
            }
        }).start();
    }

    private void pull() throws IOException, CouchbaseLiteException {
        URL url = new URL(remote + "?channels=" + URLEncoder.encode(String.join(",", channels), "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (authenticator instanceof BasicAuthenticator) {
            BasicAuthenticator basic = (BasicAuthenticator) authenticator;
            String credentials = basic.getUsername() + ":" + basic.getPassword();
            connection.setRequestProperty("Authorization", "Basic "
                    + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        }
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new CouchbaseLiteException("HTTP " + connection.getResponseCode() + " from " + remote);
            Map<String, List<Map<String, Object>>> feed;
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                feed = GSON.fromJson(reader, new TypeToken<Map<String, List<Map<String, Object>>>>() { }.getType());
            }
            for (Map<String, Object> doc : feed.get("docs"))
                database.getDocument(String.valueOf(doc.get("_id"))).putProperties(doc);
        } finally {
            connection.disconnect();
        }
    }

    private void notifyListeners(final ReplicationStatus outcome, final Throwable error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                status = outcome;
                for (ChangeListener listener : new ArrayList<>(listeners))
                    listener.changed(new ChangeEvent(Replication.this, error));
            }
        });
    }
}
