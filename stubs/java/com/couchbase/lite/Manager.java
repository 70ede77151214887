package com.couchbase.lite;

import com.couchbase.lite.android.AndroidContext;

import java.io.File;
import java.io.IOException;

/**
 * Part of the Couchbase Lite 1.x stand-in (no registry here serves it): a small working
 * replacement with only the members the app calls. Databases are kept as JSON files in the app's
 * files folder; views index them with their map functions; the pull replication saves the
 * documents of its channels from the remote's feed.
 */
public class Manager {

    public static final ManagerOptions DEFAULT_OPTIONS = new ManagerOptions();

    public static class ManagerOptions {
    }

    private final File directory;

    public Manager(AndroidContext context, ManagerOptions options) throws IOException {
        directory = new File(context.getFilesDir(), "couchbase");
        if (!directory.isDirectory() && !directory.mkdirs())
            throw new IOException("Cannot create " + directory);
    }

    public Database getDatabase(String name) throws CouchbaseLiteException {
        if (name == null || name.isEmpty())
            throw new CouchbaseLiteException("Invalid database name");
        return new Database(new File(directory, name + ".json"));
    }
}
