/*
 * Shows one program's detail screen: it reads a Programas extra from the launching intent, fetches
 * the full program record by id in a background task, then fills in the title, description, image
 * and a grid of video thumbnails. InitTask runs getProgramById off the UI thread, which sets the
 * shared fields programa or internetError. onPostExecute then reads those fields on the UI thread
 * and either opens the no-internet screen or binds the views. A tap on a thumbnail arrives through
 * the adapter's listener and opens VideoActivity with the video's id, and returning from the
 * no-internet screen recreates the activity, which repeats the whole fetch.
 */
package bellavia.com.tvcancaonova.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import bellavia.com.tvcancaonova.R;
import bellavia.com.tvcancaonova.adapters.ProgramaVideosAdapter;
import bellavia.com.tvcancaonova.objects.Programa;
import bellavia.com.tvcancaonova.objects.Programas;
import bellavia.com.tvcancaonova.objects.Videos;
import bellavia.com.tvcancaonova.util.DownloadImageTask;
import bellavia.com.tvcancaonova.util.GoogleAnalytics;
import bellavia.com.tvcancaonova.util.JSONhandle;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramaActivity extends AppCompatActivity implements ProgramaVideosAdapter.ProgramasVideoListener {

    private ProgramaVideosAdapter adapter;

    private TextView txtPrograma;
    private TextView txtDescricao;
    private TextView txtSemVideos;
    private GridView gridView;
    private ScrollView scroll;
    private ProgressBar pgb;
    private ImageView imgPrograma;
    private Programa programa;
    private boolean internetError;
    private AlertDialog alert;
    private Programas programas;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_programa);
        // The extra "programaObject" must be present, since getPrograma() and getId() are called
        // on it directly: the name labels the analytics event and the id builds the request URL.
        programas = (Programas) getIntent().getSerializableExtra("programaObject");
// envia o valor para Google Analytics
        GoogleAnalytics.sendAnalystic(ProgramaActivity.this, "Programa - "+programas.getPrograma().toUpperCase());
        setTitle("VOLTAR");
        // findElements must run before InitTask starts, because onPreExecute shows pgb and
        // onPostExecute writes to the views it looks up.
        findElements();
        // The argument 0 selects the program fetch; doInBackground and onPostExecute act only when
        // type is 0.
        new InitTask().execute(0);
        

    }

    private void findElements() {
        pgb = (ProgressBar) this.findViewById(R.id.preloader);
        txtPrograma = (TextView) this.findViewById(R.id.txtPrograma);
        imgPrograma = (ImageView) this.findViewById(R.id.imgPrograma);
        txtDescricao = (TextView) this.findViewById(R.id.txtDescricao);
        gridView = (GridView) findViewById(R.id.videosGrid);
        txtSemVideos = (TextView) findViewById(R.id.txtSemVideos);
        // The column count comes from a resource integer, so it can differ per screen
        // configuration.
        gridView.setNumColumns(getResources().getInteger(R.integer.num_itens_list));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches conectionFail; recreate rebuilds the activity from the same
        // intent, so onCreate runs again and retries the fetch.
        if(requestCode == 1){
            this.recreate();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the up arrow enabled in onCreate, closes the screen with a
        // slide-out animation.
        finish();
        overridePendingTransition(0,R.anim.out_to_right);

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating a menu leaves the action bar with only the up arrow.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(0, R.anim.out_to_right);
    }

    @Override
    public void onImageClickListener(String videoId) {
        Intent it = new Intent(ProgramaActivity.this, VideoActivity.class);
        it.putExtra("video_id", videoId);
        startActivity(it);
    }

    public void conectionFail(){
        Intent inet = new Intent(ProgramaActivity.this, InternetNotFoundActivity.class);
        // Started for a result with code 1 so that onActivityResult can recreate this activity on
        // return.
        startActivityForResult(inet, 1);
    }


    /**
     * Network I/O happens in doInBackground and view updates happen only in onPreExecute and
     * onPostExecute on the UI thread; results pass between them through the activity fields
     * programa and internetError.
     */
    private class InitTask extends AsyncTask<Object,Integer,String>{

        /**
         * Set in doInBackground and read later in onPostExecute.
         */
        Integer type;


        @Override
        protected String doInBackground(Object... objects) {
            type =(Integer)objects[0];

            // Once internetError is set, later runs of the task skip the request.
            if(!internetError && type == 0){
                getProgramById();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPreExecute() {
            pgb.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // A network failure opens the no-internet screen, and a loaded program fills the
            // header and the grid. If programa stayed null, for example after a parse failure,
            // only the progress bar is hidden.
            if(internetError && alert == null){
                conectionFail();
                cancel(true);
            }else if(programa != null && type == 0){
                loadPrograma();
                loadVideos();
            }


            // Runs after either branch, so the spinner is hidden whenever the task completes.
            pgb.setVisibility(View.GONE);
        }
    }

    private void loadVideos() {
        // A null list means the response had no "videos" key or an empty one.
        if(programa.getVideos()!= null){
            // The adapter reads the videos straight from programa, which is why this branch needs
            // getVideos to be non-null.
            adapter = new ProgramaVideosAdapter(getApplicationContext(),programa);
            adapter.setProgramasListener(this);
            gridView.setAdapter(adapter);
            gridView.setVisibility(View.VISIBLE);
            txtSemVideos.setVisibility(View.GONE);
        }else{
            gridView.setVisibility(View.GONE);
            txtSemVideos.setVisibility(View.VISIBLE);
        }
    }

    private void loadPrograma() {
        // The image loads asynchronously into imgPrograma, while the text fields are set at once.
        new DownloadImageTask(imgPrograma).execute(programa.getImg());
        txtDescricao.setText(programa.getDescricao());
        txtPrograma.setText(programa.getTitle());
    }



    /**
     * Runs on the background thread. An IOException from JSONhandle.connect is treated as no
     * connection and sets internetError. A JSONException is only logged, which leaves data null
     * and programa unchanged. The URL is the resource prefix followed by the program id, for
     * example the prefix plus 42.
     */
    private void getProgramById(){

        JSONhandle json = new JSONhandle();
        JSONObject data = null;
        try {
            data = json.connect(getString(R.string.url_program_by_id) + programas.getId(), "programa");
        } catch (IOException e) {
            internetError = true;
            return;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject jsonObjectPrograma = null;


        if(data!= null){
            try {
                // The response must wrap the record under a "programa" key; otherwise
                // getJSONObject throws and nothing is stored.
                jsonObjectPrograma = data.getJSONObject("programa");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(jsonObjectPrograma!=null){
                programa = getProgramaFromJson(jsonObjectPrograma);
            }


        }
    }

    /**
     * Builds a Programa from title, id (sent as a string and parsed to int), descricao, img and
     * display. A missing field throws a JSONException that is logged, so the object can lack every
     * field after the failing one. The loop runs once per key and rebuilds prog from scratch on
     * each pass, so the last pass's object is returned; it returns null only for an object with no
     * keys.
     */
    private Programa getProgramaFromJson(JSONObject jsonPrograma){
        Programa prog = null;

        for(int i = 0; i < jsonPrograma.length(); i++){
            try {
                prog = new Programa();
                prog.setTitle(jsonPrograma.getString("title"));
                prog.setId(Integer.parseInt(jsonPrograma.getString("id")));
                prog.setDescricao(jsonPrograma.getString("descricao"));
                prog.setImg(jsonPrograma.getString("img"));
                prog.setDisplay(jsonPrograma.getBoolean("display"));

                List<Videos> videos = getVideoFromJson(jsonPrograma);
                // Only a list with videos is stored; an empty one leaves videos null.
                if(videos != null && !videos.isEmpty())
                    prog.setVideos(videos);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return prog;
    }

    /**
     * Returns null when there is no "videos" key. Otherwise any exception while reading stops the
     * loop and returns the videos collected so far; for example, if the third of five entries
     * lacks "youtube", two videos are returned.
     */
    private LinkedList<Videos> getVideoFromJson(JSONObject jsonObjectPrograma) throws JSONException {
        if(jsonObjectPrograma.has("videos")){
            LinkedList<Videos> videos = new LinkedList<>();
            try{
                JSONArray videosJson = jsonObjectPrograma.getJSONArray("videos");

                for (int j = 0; j < videosJson.length(); j++) {
                    // The constructor arguments are id, title, image URL and YouTube id, in that
                    // order.
                    Videos v = new Videos(
                            videosJson.getJSONObject(j).getInt("id"),
                            videosJson.getJSONObject(j).getString("title"),
                            videosJson.getJSONObject(j).getString("image"),
                            videosJson.getJSONObject(j).getString("youtube"));
                    videos.add(v);
                }

            }catch (Exception ex){

            }

            return  videos;
        }else
            return null;
    }

}
