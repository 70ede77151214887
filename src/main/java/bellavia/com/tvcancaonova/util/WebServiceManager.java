/*
 * Sends a suggestion as a form-encoded HTTP POST and reports whether the server accepted it.
 * prepareToSendSuggestionPost stores the target address in the url field and then calls post,
 * which reads that field, so the field must be set before post runs. The result is true only when
 * the response body equals "1".
 */
package bellavia.com.tvcancaonova.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class WebServiceManager {

	String url;


	/**
	 * Returns the same value that post produced; the JSONException in the signature is never
	 * raised by the code shown.
	 */
	public Boolean prepareToSendSuggestionPost(String url, String email, String suggestion, String subject) throws JSONException, IOException {
		this.url = url;
		Boolean post_success_value = false;

		post_success_value = post(email, suggestion, subject);

		if (post_success_value) {	
			return true;
		}
		else {
			return false;
		}
	}


	private Boolean post(String email, String suggestion, String subject) throws IOException {		
		Boolean post_success_value = false;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(this.url);
		HttpResponse response = null;

		// An IOException from sending or reading the body is caught here, so post returns false
		// instead of throwing.
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("email", email.toString())); 
			nameValuePairs.add(new BasicNameValuePair("suggestion", suggestion.toString()));
			nameValuePairs.add(new BasicNameValuePair("subject", subject));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			response = httpclient.execute(httppost);

			// The server answers "1" on success
			String ok = "1";
			// The whole body is compared, so a reply of "1" followed by a newline or spaces counts
			// as a failure.
			if (EntityUtils.toString(response.getEntity()).equals(ok)) {
				post_success_value = true;
			}
		} catch (IOException ex) {

		}

		return post_success_value;
	}
}
