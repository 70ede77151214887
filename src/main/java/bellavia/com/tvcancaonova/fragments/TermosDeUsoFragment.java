/*
 * Shows the terms of use as HTML in a WebView. The first time the view is created, InitTask
 * fetches the text in the background from the address in the sobre_json resource and keeps it in
 * texto. Later view creations reuse that text without fetching again. A progress dialog opens when
 * the task starts, and onPostExecute loads the text into the WebView before dismissing it.
 */
package bellavia.com.tvcancaonova.fragments;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import bellavia.com.tvcancaonova.R;
import bellavia.com.tvcancaonova.interfaces.TaskListener;
import bellavia.com.tvcancaonova.util.JSONhandle;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class TermosDeUsoFragment extends FragmentCustom implements TaskListener {

    private OnFragmentInteractionListener mListener;
    private WebView content;
    private ProgressDialog dialog;
    /**
     * Stays null until a fetch succeeds; it is written on the background thread and read on the UI
     * thread in onPostExecute.
     */
    private String texto;

    public TermosDeUsoFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment with an empty arguments bundle.
     * The parameters are ignored.
     */
    public static TermosDeUsoFragment newInstance(String param1, String param2) {
        TermosDeUsoFragment fragment = new TermosDeUsoFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.changeTitle(getString(R.string.tela_termo_de_uso));
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_termos_de_uso, container, false);

        content = (WebView) view.findViewById(R.id.webViewTermosDeUso);
        // Gives the WebView the app background colour and, on API 11 and later, a software layer.
        content.setBackgroundColor(getResources().getColor(R.color.background));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            content.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // texto is still null on first creation or after a failed fetch, so a failed load is tried
        // again the next time the view is created.
        if(texto == null) {
            new InitTask(this).execute();
        } else {
            setContent(texto);
        }

        return view;
    }

    @Override
    public void onTaskStarted() {
        dialog = ProgressDialog.show(getActivity(),
                "Carregando as informações",
                "Aguarde um momento");
    }

    @Override
    public void onTaskFinished(String result) {
        if (dialog != null){
            dialog.dismiss();
        }
    }

    @Override
    public void onTaskFinished(JSONObject result) { }


    class InitTask extends AsyncTask<String, String, String>
    {
        private final TaskListener listener;

        public InitTask(TaskListener listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... txtoParam) {

            String URL = getString(R.string.sobre_json);
            JSONhandle jParser = new JSONhandle();
            JSONObject json = null;
            try {
                // The HTML comes from the content field of the returned JSON. If either call
                // throws, texto keeps its earlier value.
                json = jParser.connect(URL, "content");
                texto = json.getString("content");
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            listener.onTaskStarted();
        }

        @Override
        protected void onPostExecute(String result) {
            // The encoding is set before setContent loads the text; setContent also passes utf-8.
            content.getSettings().setDefaultTextEncodingName("utf-8");
            setContent(texto);
            // result is always null here; onTaskFinished only closes the progress dialog.
            listener.onTaskFinished(result);
        }
    }

    private void setContent(String value){
        // The android_asset base URL lets relative links in the HTML resolve to files in the app's
        // assets.
        content.loadDataWithBaseURL("file:///android_asset/", value, "text/html", "utf-8", null);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
