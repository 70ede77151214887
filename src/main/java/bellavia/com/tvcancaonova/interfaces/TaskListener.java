package bellavia.com.tvcancaonova.interfaces;

import org.json.JSONObject;

/**
 * Start and end of a background task, told on the UI thread.
 */
public interface TaskListener {
    void onTaskStarted();

    void onTaskFinished(String result);

    void onTaskFinished(JSONObject result);
}
