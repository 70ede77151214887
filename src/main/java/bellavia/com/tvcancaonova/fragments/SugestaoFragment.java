/*
 * Suggestion form that validates an email address and a non-blank message, then sends both through
 * WebServiceManager off the main thread. A button click runs InitTask. Its onPreExecute opens a
 * progress dialog, doInBackground posts the suggestion, and onPostExecute calls onTaskFinished,
 * which chooses a success or error alert from the suggestionWasSentWithSuccess flag set by the
 * background work. The email is saved to the shared_key preferences in onStop and restored into
 * the field in onCreateView. The success alert closes itself after three seconds and pops the back
 * stack.
 */
package bellavia.com.tvcancaonova.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import bellavia.com.tvcancaonova.R;
import bellavia.com.tvcancaonova.interfaces.FragmentListener;
import bellavia.com.tvcancaonova.interfaces.TaskListener;
import bellavia.com.tvcancaonova.util.GoogleAnalytics;
import bellavia.com.tvcancaonova.util.WebServiceManager;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SugestaoFragment extends FragmentCustom implements TaskListener, FragmentListener {

    private EditText editTextEmail;
    private EditText editTextSugestao;

    private Button btnEnviarSugestao;
    private WebServiceManager webServiceManager;
    private ProgressDialog dialog;
    /**
     * Set to true only in enviarSugestao, when the post reports success; onTaskFinished reads it
     * after the background work has ended.
     */
    private Boolean suggestionWasSentWithSuccess = false;
    /**
     * Kept in a field because the OK button and the timer callbacks dismiss it after the builder
     * has created it.
     */
    private AlertDialog alert = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.changeTitle(getString(R.string.tela_sugestao));
        setHasOptionsMenu(true);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Saving the typed email here means loadPrefs can pre-fill it the next time the form is
        // shown.
        SharedPreferences sharedPref = getActivity().getSharedPreferences(
                getString(R.string.shared_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("email", editTextEmail.getText().toString());
        editor.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GoogleAnalytics.sendAnalystic(getActivity(), "Sugestões");
        View view = inflater.inflate(R.layout.fragment_sugestao, container, false);

        editTextEmail = (EditText) view.findViewById(R.id.emailEditText);
        editTextSugestao = (EditText) view.findViewById(R.id.sugestaoEditText);

        btnEnviarSugestao = (Button) view.findViewById(R.id.btnEnviarSugestao);
        btnEnviarSugestao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is checked first, so a blank suggestion is reported only once the
                // email passes. trim makes a message of only spaces count as empty.
                if (!isValidEmailAddress(editTextEmail.getText().toString())) {
                    showAlertMessage(getString(R.string.sugestao_email_invalido), "error");
                } else if(((editTextSugestao.getText().toString()).trim().length()) == 0) {
                    showAlertMessage(getString(R.string.sugestao_campo_vazio), "error");
                } else {

                    // The fragment is passed as the TaskListener, so the task's start and finish
                    // callbacks land in onTaskStarted and onTaskFinished.
                    new InitTask(SugestaoFragment.this).execute();
                }
            }
        });

        loadPrefs();

        return view;
    }

    @Override
    public void onTaskStarted() {
        dialog = ProgressDialog.show(getActivity(),
                "Enviando a Sugestão",
                "Aguarde um momento");
    }

    @Override
    public void onTaskFinished(String result) {
        if(suggestionWasSentWithSuccess){
            showAlertMessage("Obrigado pela sugestão. Não esqueça de nos avaliar na Loja de Aplicativos!", "success");
        }else{
            showAlertMessage("Desculpe, tivemos problema no envio da sugestão. Tente mais tarde.", "error");
        }
    }

    @Override
    public void onTaskFinished(JSONObject result) { }


    /**
     * Takes no real parameters. doInBackground always returns null, so the outcome reaches
     * onTaskFinished through suggestionWasSentWithSuccess and not through result.
     */
    class InitTask extends AsyncTask<String, String, String>
    {
        private final TaskListener listener;

        public InitTask(TaskListener listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... txtoParam) {
            try {
                // Any exception is only logged; the flag keeps its value, and the error alert
                // follows if it was still false.
                enviarSugestao();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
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
            listener.onTaskFinished(result);
        }
    }

    private void loadPrefs() {
        SharedPreferences sharedPref = getActivity().getSharedPreferences(
                getString(R.string.shared_key), Context.MODE_PRIVATE);
        // Defaults to an empty string when no email has been saved yet.
        String emailPrefs = sharedPref.getString("email", "");

        editTextEmail.setText(emailPrefs);
    }

    /**
     * Gathers both fields and an origin label from resources. The flag is set only when
     * prepareToSendSuggestionPost returns true; a false return or an exception leaves it
     * unchanged.
     */
    private void enviarSugestao() throws IOException, JSONException {
        String origemSugestao = getString(R.string.sugestao_a_partir_do_app);
        String emailEditText = editTextEmail.getText().toString();
        String sugestaoEditText = editTextSugestao.getText().toString();
        webServiceManager = new WebServiceManager();
        try {
            if (webServiceManager.prepareToSendSuggestionPost(getString(R.string.app_redirect),
                    emailEditText, sugestaoEditText, origemSugestao)) {
                suggestionWasSentWithSuccess = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pops the back stack, returning to the screen that opened this form.
     */
    public void suggestionWasSent(){
        SobreFragment sobreFragment = new SobreFragment();
        sobreFragment.setFragmentListener(this);
        getFragmentManager().popBackStack();
    }

    /**
     * Closes the progress dialog and hides the keyboard before building a non-cancelable alert.
     * Type "error" gets an OK button, and the user stays on the form. Any other type gets no
     * button: a Timer closes the alert after 3000 ms, stops itself and leaves through
     * suggestionWasSent.
     */
    private void showAlertMessage(String message, final String type) {
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }

        hideKeyboard();

        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setMessage(message)
                .setCancelable(false);

        if(type.equals("error")) {
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    alert.dismiss();
                }
            });
        }else{
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    alert.dismiss();
                    timer.cancel();
                    suggestionWasSent();
                }
            }, 3000);
        }

        // alert is assigned before show, so it already holds this dialog when the button or timer
        // callback reaches it.
        alert = builder.create();
        alert.show();
    }

    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window's own token, since getCurrentFocus can be null when no view has focus.
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static boolean isValidEmailAddress(String email){
        String ePattern = "^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$";
        Pattern p = Pattern.compile(ePattern);
        Matcher m = p.matcher(email);
        return m.find();
    }
}
