/*
 * Wraps one local Couchbase Lite database on Android. The constructor stores the context and
 * database name, opens the database through a Manager, and registers map views that index
 * documents by their "source_slug". Reads go through getResults, which builds a descending view
 * query and runs it through exeQuery. Writes toggle whether a document exists for an id.
 * Subclasses share the protected database, context, authenticator and listener fields.
 */
package com.bellavia.lib.couch.DAO;

import android.content.Context;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Emitter;
import com.couchbase.lite.Manager;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.View;
import com.couchbase.lite.android.AndroidContext;
import com.couchbase.lite.auth.Authenticator;
import com.couchbase.lite.auth.BasicAuthenticator;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BaseDAO {

    protected Authenticator auth;
    /**
     * Left null here and set by subclasses, so every callback must be guarded by a null check.
     */
    protected CouchDataBaseListener CBLListener;

    public interface CouchDataBaseListener
    {
        void onReplication();
        void onReplicationDone();
        void onReplicationError();

    }

    protected Context context;
    protected Database database = null;
    /**
     * Read by openConnection, so the constructor must assign it before opening the connection.
     */
    String databaseName = "";

    public BaseDAO(Context dao_context, String database)
    {
        context = dao_context;
        databaseName = database;
        auth = new BasicAuthenticator("YOUR_SYNC_USER", "YOUR_SYNC_PASSWORD");
        openConnection();
    }

    protected void openConnection() {

        Manager manager = null;
        try {
            AndroidContext mAndroidContext = new AndroidContext(context);
            manager = new Manager(mAndroidContext, Manager.DEFAULT_OPTIONS);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // On a CouchbaseLiteException the stack trace is printed and database stays null.
            database = manager.getDatabase(this.databaseName);
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }

        // Views must be registered on the open database before getResults can query them by name.
        createViews();
    }

    /**
     * Registers the views that index documents by their "source_slug".
     */
    protected void createViews() {

        // Use to get donate
        database.getView("donate").setMap(new Mapper() {
            @Override
            public void map(Map<String, Object> document,
                            Emitter emitter) {
                // Only documents whose source_slug is "campanha" are indexed under "donate". Each
                // is keyed by its own "id" property with no value, so callers read the full
                // document through row.getDocument().
                if ("campanha".equals(document.get("source_slug"))) {
                    emitter.emit(document.get("id"), null);
                }
            }
        }, "1");

        database.getView("url_send_mail").setMap(new Mapper() {
            @Override
            public void map(Map<String, Object> document,
                            Emitter emitter) {
                if ("url_send_mail".equals(document.get("source_slug"))) {
                    emitter.emit(document.get("id"), null);
                }
            }
        }, "1");

        database.getView("url_donate").setMap(new Mapper() {
            @Override
            public void map(Map<String, Object> document,
                            Emitter emitter) {
                if ("url_donate".equals(document.get("source_slug"))) {
                    emitter.emit(document.get("id"), null);
                }
            }
        }, "1");

        // The last argument of setMap is the map version, and the index is rebuilt only when it
        // changes. Editing a map body therefore needs a new string, as this view uses "2".
        database.getView("frentes-de-missao").setMap(new Mapper() {
            @Override
            public void map(Map<String, Object> document,
                            Emitter emitter) {
                if ("frentes-de-missao".equals(document.get("source_slug"))) {
                    emitter.emit(document.get("id"), null);
                }
            }
        }, "2");

    }

    /**
     * Pages through a view newest key first, with the start key excluded. With keys 5, 4, 3 and
     * limit 2, a null start gives 5 and 4, and a start of 4 then gives 3.
     */
    public QueryEnumerator getResults(String table, Object startkey, int limit){
        // start after startkey if not null, returning at most limit rows
        View view = database.getView(table);
        Query query = view.createQuery();
        if(startkey != null)
        {
            query.setStartKey(startkey);
            query.setInclusiveStart(false);
        }
        query.setDescending(true);
        query.setLimit(limit);

        return exeQuery(query);
    }

    /**
     * Returns every row of the named view in descending key order, with no limit.
     */
    public QueryEnumerator getResults(String table) {

        View view = database.getView(table);
        Query query = view.createQuery();
        query.setDescending(true);

        return exeQuery(query);
    }

    /**
     * On a CouchbaseLiteException the trace is printed and null is returned instead of rows.
     */
    private QueryEnumerator exeQuery(Query query) {


        QueryEnumerator result = null;

        try {
            result = query.run();
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }

        return result;

    }

    public void closeConnection()
    {
        database.close();
    }

    /**
     * Saves a single "date" property holding the current time; returns false if the save fails.
     */
    private boolean insert(Document doc)
    {

        Date d = new Date();
        Timestamp ts = new Timestamp(d.getTime());
        Map<String, Object> properties = new HashMap<>();
        properties.put("date", ts);
        try {
            doc.putProperties(properties);
            return true;
        } catch (CouchbaseLiteException e) {
            return false;
        }
    }

    private boolean delete(Document doc){
        try {
            doc.delete();
            return true;
        } catch (CouchbaseLiteException e) {
            return false;
        }
    }

    /**
     * getDocument returns a document object even for an unknown id, and null properties mean
     * nothing is stored yet. Two calls with the same id first create the document and then delete
     * it.
     */
    public boolean insertOrDelete(String id){

        Document doc = database.getDocument(id);
        if(doc.getProperties() != null)
            return delete(doc);
        else
            return insert(doc);
    }

    public boolean exist(String id){

        Document doc = database.getDocument(id);
        return doc.getProperties() != null;
    }

    public boolean isConnected(){
        return database.isOpen();
    }
}
