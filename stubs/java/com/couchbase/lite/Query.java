package com.couchbase.lite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the Couchbase Lite 1.x stand-in (no registry here serves it): a small working
 * replacement with only the members the app calls. Databases are kept as JSON files in the app's
 * files folder; views index them with their map functions; the pull replication saves the
 * documents of its channels from the remote's feed.
 */
public class Query {

    private final Database database;
    private final View view;
    private Object startKey;
    private boolean inclusiveStart = true;
    private boolean descending;
    private int limit = Integer.MAX_VALUE;

    Query(Database database, View view) {
        this.database = database;
        this.view = view;
    }

    public void setStartKey(Object startKey) {
        this.startKey = startKey;
    }

    public void setInclusiveStart(boolean inclusiveStart) {
        this.inclusiveStart = inclusiveStart;
    }

    public void setDescending(boolean descending) {
        this.descending = descending;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /** Runs the view's map function over every document, then orders, starts and limits the rows. */
    public QueryEnumerator run() throws CouchbaseLiteException {
        if (!database.isOpen())
            throw new CouchbaseLiteException("database closed");
        final List<QueryRow> rows = new ArrayList<>();
        Mapper mapper = view.getMapper();
        if (mapper != null) {
            for (final Map.Entry<String, Map<String, Object>> doc : database.documents().entrySet()) {
                mapper.map(new HashMap<>(doc.getValue()), new Emitter() {
                    @Override
                    public void emit(Object key, Object value) {
                        rows.add(new QueryRow(key, database.getDocument(doc.getKey())));
                    }
                });
            }
        }
        Comparator<QueryRow> order = new Comparator<QueryRow>() {
            @Override
            public int compare(QueryRow a, QueryRow b) {
                return collate(a.key, b.key);
            }
        };
        Collections.sort(rows, descending ? Collections.reverseOrder(order) : order);
        List<QueryRow> result = new ArrayList<>();
        for (QueryRow row : rows) {
            if (result.size() >= limit)
                break;
            if (startKey != null) {
                int c = collate(row.key, startKey);
                if (descending ? c > 0 : c < 0)
                    continue;
                if (c == 0 && !inclusiveStart)
                    continue;
            }
            result.add(row);
        }
        return new QueryEnumerator(result);
    }

    /** Keys sort as null, booleans, numbers, then strings; others by their text. */
    static int collate(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb)
            return Integer.compare(ra, rb);
        if (a instanceof Boolean)
            return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Number)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return a == null ? 0 : a.toString().compareTo(b.toString());
    }

    private static int rank(Object key) {
        if (key == null)
            return 0;
        if (key instanceof Boolean)
            return 1;
        if (key instanceof Number)
            return 2;
        return key instanceof String ? 3 : 4;
    }
}
