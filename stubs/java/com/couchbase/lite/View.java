package com.couchbase.lite;

/**
 * Part of the Couchbase Lite 1.x stand-in (no registry here serves it): a small working
 * replacement with only the members the app calls. Databases are kept as JSON files in the app's
 * files folder; views index them with their map functions; the pull replication saves the
 * documents of its channels from the remote's feed.
 */
public class View {

    private final Database database;
    private Mapper mapper;

    View(Database database) {
        this.database = database;
    }

    public void setMap(Mapper mapper, String version) {
        this.mapper = mapper;
    }

    public Query createQuery() {
        return new Query(database, this);
    }

    Mapper getMapper() {
        return mapper;
    }
}
