/*
 * Reads settings from the "config" database and keeps it synced. createPuller starts a continuous
 * pull on the "config" channel with the inherited authenticator and forwards status changes to the
 * listener given at construction. getDonate and getUrl read rows from views registered by BaseDAO.
 * They turn document properties into model objects with a Gson round trip.
 */
package com.bellavia.lib.couch.DAO;

import android.content.Context;
import android.util.Log;

import com.bellavia.lib.R;
import com.bellavia.lib.campanha.model.Donate;
import com.bellavia.lib.couch.model.Post;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.replicator.Replication;
import com.google.gson.Gson;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConfigDAO extends BaseDAO {

    public ConfigDAO(Context dao_context, CouchDataBaseListener listener) {
        super(dao_context, "config");
        // Assigned after super returns, so the listener is still null while BaseDAO opens the
        // database.
        this.CBLListener = listener;
    }

    public Replication createPuller(URL url) {

        Replication pull = database.createPullReplication(url);
        // Continuous mode keeps the pull running and firing change events after the first
        // catch-up.
        pull.setContinuous(true);
        List<String> channels = new ArrayList<>();
        channels.add("config");
        pull.setChannels(channels);
        pull.setAuthenticator(auth);

        Replication.ChangeListener listener =
                new Replication.ChangeListener() {
                    // Replication.ChangeListener only provides this one method.
                    @Override
                    public void changed(Replication.ChangeEvent event) {

                        Replication replication = event.getSource();
                        // OFFLINE and IDLE both count as finished. Any other status reports an
                        // error only when the event carries one; otherwise nothing is signalled.
                        if (replication.getStatus() == Replication.ReplicationStatus.REPLICATION_OFFLINE) {
                            if (CBLListener != null )
                                CBLListener.onReplicationDone();
                        }else if(replication.getStatus() == Replication.ReplicationStatus.REPLICATION_IDLE){
                            if (CBLListener != null )
                                CBLListener.onReplicationDone();
                        }
                        else {
                            if (event.getError() != null) {
                                if (CBLListener != null )
                                    CBLListener.onReplicationError();
                            }
                        }


                    }
                };


        // The listener is added before start so the first status changes reach it.
        pull.addChangeListener(listener);
        pull.start();

        return pull;

    }

    public Donate getDonate() {

        Iterator<QueryRow> it = getResults("donate");
        Integer dateLast = null;
        Donate donate = null;
        // keep the campaign document with the most recent date
        while (it.hasNext()) {

            QueryRow row = it.next();
            Log.d("TOI", String.valueOf(row.getDocument().getProperties()));
            // The "date" property is parsed as an integer from its string form. The first row, and
            // then any row with a larger date, replaces the pick, so dates 10, 30, 20 keep the row
            // dated 30.
            if(dateLast == null || Integer.valueOf(row.getDocument().getProperty("date").toString()) > dateLast) {
                dateLast = Integer.valueOf(row.getDocument().getProperty("date").toString());
                Gson gson = new Gson();
                try {
                    // Serialising the properties map to JSON and parsing it back lets Gson fill
                    // Donate's fields from the matching keys.
                    donate = gson.fromJson(gson.toJson(row.getDocument().getProperties(), Map.class), Donate.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return donate;
    }

    public String getUrlDonate(){

        String result = getUrl("url_donate");
        // Falls back to the bundled string resource when the view yields no rows or no row
        // converts.
        if (result == null)
            result = context.getString(R.string.url_donate);
        return result;
    }

    private String getUrl(String view){

        // Each converted row overwrites result, so in descending order the last row, with the
        // lowest key, wins.
        Iterator<QueryRow> it = getResults(view);
        String result = null;
        while(it.hasNext()) {

            QueryRow row = it.next();
            Gson gson = new Gson();
            try {
                Post post = gson.fromJson(gson.toJson(row.getDocument().getProperties(), Map.class), Post.class);
                result = post.getContent();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
