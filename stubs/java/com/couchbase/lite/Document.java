package com.couchbase.lite;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Part of the Couchbase Lite 1.x stand-in (no registry here serves it): a small working
 * replacement with only the members the app calls. Databases are kept as JSON files in the app's
 * files folder; views index them with their map functions; the pull replication saves the
 * documents of its channels from the remote's feed.
 */
public class Document {

    private final Database database;
    private final String id;

    Document(Database database, String id) {
        this.database = database;
        this.id = id;
    }

    /** Null while no document is stored under this id. */
    public Map<String, Object> getProperties() {
        Map<String, Object> properties = database.read(id);
        return properties == null ? null : Collections.unmodifiableMap(properties);
    }

    public Object getProperty(String key) {
        Map<String, Object> properties = database.read(id);
        return properties == null ? null : properties.get(key);
    }

    public void putProperties(Map<String, Object> properties) throws CouchbaseLiteException {
        Map<String, Object> stored = new HashMap<>(properties);
        stored.put("_id", id);
        database.write(id, stored);
    }

    public void delete() throws CouchbaseLiteException {
        if (database.read(id) == null)
            throw new CouchbaseLiteException("not_found: " + id);
        database.write(id, null);
    }
}
