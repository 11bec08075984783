/*
 * Sends newsletter sign-up or sign-out requests through HttpHelper and shows a toast with the
 * outcome. sendNewsletterRequest packs the email, secret and device language into a JSON string
 * that is posted as the single form field "data". It stores the context and the sign-up flag in
 * fields that the shared listener reads when the response arrives.
 */
package de.allara.shiftschedule.connection;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import de.allara.shiftschedule.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RestApi {

	protected static final String TAG = RestApi.class.getSimpleName();

	private static final String MAIN_URL = "https://api.newsletter-service.example/newsletter/";

	private static final String URL_NEWSLETTER_SIGN_UP = "sign-up_no-rsa.php";
	private static final String URL_NEWSLETTER_SIGN_OUT = "sign-out_no-rsa.php";

	private static final String SECRET = "YOUR_NEWSLETTER_SECRET";

	private Context context;
	private boolean sign_up;

	/**
	 * Called on HttpHelper's background thread, so both branches hop to the UI thread, which
	 * requires context to be an Activity. Every error code shows the same network-error toast.
	 */
	HttpHelper.OnResponseListener newsletterResponseListener = new HttpHelper.OnResponseListener() {

		@Override
		public void onSuccess(String responseString) {
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// sign_up is read when the response arrives, so if a second request starts
					// before the first answers, both toasts use the later flag.
					Toast.makeText(
							context,
							RestApi.this.sign_up ? R.string.newsletter_signup_successful
									: R.string.newsletter_signout_successful,
							Toast.LENGTH_LONG).show();
				}
			});

		}

		@Override
		public void onError(int errorCode) {
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context, R.string.newsletter_network_error,
							Toast.LENGTH_LONG).show();
				}
			});

		}
	};

	public void sendNewsletterRequest(Context context, String email,
			boolean sign_up) {
		String url = MAIN_URL
				+ (sign_up ? URL_NEWSLETTER_SIGN_UP : URL_NEWSLETTER_SIGN_OUT);
		JSONObject json = new JSONObject();
		try {
			json.put("email", email);
			json.put("secret", SECRET);
			json.put("language", Locale.getDefault().getLanguage());
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSON failure ends the call before the fields change or any request is sent.
			return;
		}

		this.context = context;
		this.sign_up = sign_up;
		HttpHelper helper = new HttpHelper();
		helper.setOnResponseListener(newsletterResponseListener);
		List<NameValuePair> nvp = new ArrayList<NameValuePair>();
		nvp.add(new BasicNameValuePair("data", json.toString()));
		helper.httpPost(url, nvp);
	}

}
