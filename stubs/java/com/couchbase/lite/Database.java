package com.couchbase.lite;

import com.couchbase.lite.replicator.Replication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the Couchbase Lite 1.x stand-in (no registry here serves it): a small working
 * replacement with only the members the app calls. Databases are kept as JSON files in the app's
 * files folder; views index them with their map functions; the pull replication saves the
 * documents of its channels from the remote's feed.
 */
public class Database {

    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private final File file;
    private final Map<String, Map<String, Object>> documents;
    private final Map<String, View> views = new HashMap<>();
    private boolean open = true;

    Database(File file) throws CouchbaseLiteException {
        this.file = file;
        Map<String, Map<String, Object>> stored = null;
        if (file.exists()) {
            try {
                stored = GSON.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8),
                        new TypeToken<TreeMap<String, Map<String, Object>>>() { }.getType());
            } catch (IOException e) {
                throw new CouchbaseLiteException(e.toString());
            }
        }
        documents = stored != null ? stored : new TreeMap<String, Map<String, Object>>();
    }

    public View getView(String name) {
        View view = views.get(name);
        if (view == null) {
            view = new View(this);
            views.put(name, view);
        }
        return view;
    }

    public Document getDocument(String id) {
        return new Document(this, id);
    }

    public Replication createPullReplication(URL remote) {
        return new Replication(this, remote);
    }

    public void close() {
        open = false;
    }

    public boolean isOpen() {
        return open;
    }

    Map<String, Map<String, Object>> documents() {
        return documents;
    }

    Map<String, Object> read(String id) {
        return documents.get(id);
    }

    void write(String id, Map<String, Object> properties) throws CouchbaseLiteException {
        if (properties == null)
            documents.remove(id);
        else
            documents.put(id, properties);
        try {
            Files.write(file.toPath(), GSON.toJson(documents).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new CouchbaseLiteException(e.toString());
        }
    }
}
