package bellavia.com.tvcancaonova.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a JSON answer of the channel's API.
 */
public class JSONhandle {

    /**
     * GETs url and returns the answer, which must be an object holding key. IOException when the
     * server can't be reached or fails; JSONException when the body is not such an object.
     */
    public JSONObject connect(String url, String key) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; )
                body.write(buffer, 0, n);
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            if (!json.has(key))
                throw new JSONException("No value for " + key);
            return json;
        } finally {
            connection.disconnect();
        }
    }
}
