/*
 * Shows a donation badge with a flip animation, plus a button that opens the donation page in a
 * browser. On construction it inflates the layout, stores a time value in the "campanha"
 * preferences, starts an AsyncTask that downloads the donation JSON into the donate field, and
 * starts a Couchbase pull replication of config. Visibility changes start or stop the animation.
 * startAnimation shows rootView when donate is set and hides it otherwise. When replication
 * finishes, getDonate loads donate from ConfigDAO only if it is still null.
 */
package com.bellavia.lib.campanha.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bellavia.lib.R;
import com.bellavia.lib.campanha.animation.DonateCoinAnimation;
import com.bellavia.lib.campanha.model.Donate;
import com.bellavia.lib.campanha.model.Donation;
import com.bellavia.lib.couch.DAO.BaseDAO;
import com.bellavia.lib.couch.DAO.ConfigDAO;
import com.couchbase.lite.replicator.Replication;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class CampanhaView extends FrameLayout implements BaseDAO.CouchDataBaseListener{

    View rootView;
    View donateContainer;
    DonateCoinAnimation donateCoinAnimation;
    Replication puller;
    /**
     * Shared by RetrieveData.onPostExecute, getDonate and startAnimation; null means there is
     * nothing to show.
     */
    Donate donate = null;
    /**
     * In seconds, as it is added to a time in seconds.
     */
    final long FIVE_MINUTES = 300L;
    Context context;


    public CampanhaView(Context context) {
        this(context, null);
    }
    public CampanhaView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }
    public CampanhaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.activity_campanha_view, this);
        this.context = context;
        View view_percent = findViewById(R.id.menu_donate_percent_view);
        // Built once here and reused for every start and stop driven by visibility changes.
        donateCoinAnimation = new DonateCoinAnimation(getContext(), view_percent, (TextView) findViewById(R.id.menu_donate_percent_text));
        rootView = findViewById(R.id.rootView);

        ImageButton btn_donate = (ImageButton) findViewById(R.id.bt_donate);
        btn_donate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The URL is read at click time, so a value replicated after construction is the
                // one opened.
                ConfigDAO configDAO = new ConfigDAO(context, null);
                String url = configDAO.getUrlDonate();
                configDAO.closeConnection();

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(browserIntent);
            }
        });

        SharedPreferences sharedPreferences = context.getSharedPreferences("campanha", Context.MODE_PRIVATE);
        Long lastUpdateConfigLib = sharedPreferences.getLong("lastUpdateConfigLib", 0l);

        // Seconds since the epoch; for a currentTime of 1,000,000, the value stored is 1,000,300.
        Long currentTime = System.currentTimeMillis() / 1000;
        Log.e("MDK",lastUpdateConfigLib + " - "+currentTime);
        // The value read above is only logged, and this write happens on every construction.
        sharedPreferences.edit().putLong("lastUpdateConfigLib", currentTime + FIVE_MINUTES).apply();
        // The download and the replication run side by side: onPostExecute always overwrites
        // donate, while getDonate fills it only when it is null.
        getDonationFromUrl();
        createPullerConfigs();
    }

    private void getDonationFromUrl(){
        new RetrieveData().execute(getContext().getString(R.string.url_donation));
    }

    /**
     * Downloads the donation JSON off the main thread and turns it into donate. A failure leaves
     * donate null, which hides rootView while the view is shown.
     */
    class RetrieveData extends AsyncTask<String, Void, String> {
        /**
         * Returns the body with each line followed by a newline, or null on an I/O error or an
         * empty body; AsyncTask hands the result to onPostExecute on the main thread.
         */
        protected String doInBackground(String... urls) {
            BufferedReader reader = null;
            HttpURLConnection conn = null;
            try {
                // Only the first URL passed to execute is fetched.
                URL url = new URL(urls[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                InputStream stream = conn.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (stream == null) {
                    return null;
                }
                reader = new BufferedReader(new InputStreamReader(stream));
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }

                if (buffer.length() == 0) {
                    return null;
                }

                return buffer.toString();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                // The finally block also runs on the early null returns, so the connection and
                // reader are released on every path.
                if (conn != null) {
                    conn.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Called after the completion of asynctask, here we can update the UI.
        @Override
        protected void onPostExecute(String result) {
            // Replaces any previously loaded donate.
            if(result != null){
                Gson gson = new Gson();

                // A body that is not the donation JSON leaves donate null, as a failed download does.
                try {
                    // Only mes and porcentagem are carried over, into the title and content that
                    // Donate reads as month label and percentage.
                    Donation donation = gson.fromJson(result, Donation.class);
                    donate = new Donate();
                    donate.setTitle(donation.mes);
                    donate.setContent(donation.porcentagem);
                } catch (JsonParseException e) {
                    donate = null;
                }
            }else{
                donate = null;
            }
            // Already on screen, the view shows the answer now rather than at its next
            // visibility change.
            if (isShown())
                startAnimation();
        }
    }

    private void createPullerConfigs() {
        Log.e("MDK","createPullerConfigs");
        // A later call reuses the existing puller and restarts it instead of building another.
        if (puller != null) {
            puller.start();
        } else {
            URL url = null;
            try {
                url = new URL(getContext().getString(R.string.url_replication_config));
            } catch (MalformedURLException e) {

            }
            // Passes this view as the CouchDataBaseListener whose callbacks are implemented below.
            ConfigDAO configDAO = new ConfigDAO(context, this);

            // A malformed URL leaves url null, so no puller is created and replication does not
            // start.
            if (url != null) {
                puller = configDAO.createPuller(url);
                puller.start();
            }
        }
    }


    /**
     * Only loads donate; the badge changes at the next visibility change or download result, which
     * call startAnimation.
     */
    private void showDonate() {
        getDonate();
    }

    private void startAnimation(){
        if(donate != null){
            rootView.setVisibility(View.VISIBLE);
            // Stopping first ends any running flip, so the new Donate begins on a fresh cycle.
            donateCoinAnimation.stopAnimation();
            donateCoinAnimation.startAnimation(donate);
        }else{
            rootView.setVisibility(View.GONE);
        }
    }
    private void stopAnimation(){
        donateCoinAnimation.stopAnimation();
    }

    private void getDonate() {
        if(donate == null){
            ConfigDAO configDAO = new ConfigDAO(context, this);
            donate = configDAO.getDonate();
            configDAO.closeConnection();
        }
        if (donate != null) {
            Log.e("MDK",donate.toString());
        }else{
            Log.e("MDK","donate vazio");
        }
    }

    @Override
    public void onReplicationDone() {
        Log.e("MDK","onReplicationDone");
        showDonate();
    }

    @Override
    public void onReplication() {

    }

    @Override
    public void onReplicationError() {
        Log.e("MDK","onReplicationError");
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if(visibility == View.VISIBLE)
            startAnimation();
        else
            stopAnimation();
    }
}
