package com.couchbase.lite.replicator;

import android.os.Handler;
import android.os.Looper;

import com.couchbase.lite.Database;
import com.couchbase.lite.auth.Authenticator;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the Couchbase Lite 1.x stand-in (no registry here serves it): a small working
 * replacement with only the members the app calls. Databases are kept as JSON files in the app's
 * files folder; views index them with their map functions; the pull replication stands for a sync
 * server that can't be had.
 */
public class Replication {

    public enum ReplicationStatus { REPLICATION_STOPPED, REPLICATION_OFFLINE, REPLICATION_IDLE, REPLICATION_ACTIVE }

    public interface ChangeListener {
        void changed(ChangeEvent event);
    }

    public static class ChangeEvent {
        private final Replication source;

        ChangeEvent(Replication source) {
            this.source = source;
        }

        public Replication getSource() {
            return source;
        }

        public Throwable getError() {
            return null;
        }
    }

    private final List<ChangeListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ReplicationStatus status = ReplicationStatus.REPLICATION_STOPPED;

    public Replication(Database database, URL remote) {
    }

    public void setContinuous(boolean continuous) {
    }

    public void setChannels(List<String> channels) {
    }

    public void setAuthenticator(Authenticator authenticator) {
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public ReplicationStatus getStatus() {
        return status;
    }

    /** No sync server can be reached here: the replication goes offline and says so. */
    public void start() {
        status = ReplicationStatus.REPLICATION_OFFLINE;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ChangeListener listener : new ArrayList<>(listeners))
                    listener.changed(new ChangeEvent(Replication.this));
            }
        });
    }
}
