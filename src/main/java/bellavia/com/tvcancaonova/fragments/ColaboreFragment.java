/*
 * Shows a web page in a WebView and covers it with a progress dialog until loading ends.
 * onCreateView sets the title, reports the screen name to the analytics helper, and reads a user
 * id from the activity's private preferences. It appends that id to a URL taken from a resource
 * and loads it with JavaScript enabled. The WebViewClient keeps navigation inside the WebView and
 * dismisses the progress dialog when a page finishes. On versions up to FROYO, the view also
 * requests focus and takes focus again on each touch.
 */
package bellavia.com.tvcancaonova.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import bellavia.com.tvcancaonova.R;
import bellavia.com.tvcancaonova.util.GoogleAnalytics;

public class ColaboreFragment extends FragmentCustom {

    private Context contextDefault;
    private View rootView;
    private Dialog dialog;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.contextDefault = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the options menu callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_colabore, container, false);
        changeTitle("Colabore");

        String title = "Carregando as informações";
        String message = "Aguarde um momento";
        // The dialog stays up until onPageFinished dismisses it.
        dialog = ProgressDialog.show(getActivity(), title, message);
        GoogleAnalytics.sendAnalystic(getActivity(), "Colabore");

        SharedPreferences sharedPreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        // The key is a string resource; when nothing is stored, the id is empty and the URL ends
        // in "&u=".
        String oneSignalUserId = sharedPreferences.getString(getActivity().getString(R.string.oneSignalUserId), "");
        WebView myWebView = (WebView) rootView.findViewById(R.id.webView);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.loadUrl(getResources().getString(R.string.colabore) + "&u=" + oneSignalUserId);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            myWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false lets the WebView load the link itself instead of handing it
                    // to another app.
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // This can run once per finished page; dismissing a dialog that is already
                    // dismissed has no effect.
                    dialog.dismiss();
                }
            });
        }else{
            myWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    dialog.dismiss();
                }
            });

            // Focus is requested now and again on each touch down or up if the view lacks it.
            // Returning false leaves the touch for the WebView to handle normally.
            myWebView.requestFocus(View.FOCUS_DOWN);
            myWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            if (!v.hasFocus()) {
                                v.requestFocus();
                            }
                            break;
                    }
                    return false;
                }
            });
        }

        return rootView;
    }
}
