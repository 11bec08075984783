/*
 * Sends GET and form-encoded POST requests on an AsyncTask background thread, reads the whole
 * response body into one string and reports it through a single OnResponseListener. The two public
 * POST overloads build a UrlEncodedFormEntity, either from a JSONObject's keys or from a ready
 * name-value list, and pass it to the private POST method that runs the request. The listener
 * field is shared by every request made through one instance and is read only when a task
 * finishes. It should therefore be set before a request starts, and callbacks arrive on the
 * background thread rather than the caller's.
 */
package de.allara.shiftschedule.connection;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class HttpHelper {

    private static final String TAG = HttpHelper.class.getSimpleName();

    /**
     * Values handed to OnResponseListener.onError; in this class 100 follows an IOException, and
     * 300 follows a malformed URI or a JSONException while building POST fields.
     */
    public static final int ERROR_CODE_NO_CONNECTION = 100;
    public static final int ERROR_JSON_PARSE_FAILED = 200;
    public static final int ERROR_BAD_REQUEST = 300;

    /**
     * The uri argument is captured by the anonymous task, so execute() gets no parameters and
     * doInBackground ignores its varargs.
     */
    public void httpGet(String uri) {

        new AsyncTask<String, Void, Void>() {

            @Override
            protected Void doInBackground(String... parameters) {

                try {
                    Log.d(TAG, "Request-URL: " + uri);
                    StringBuilder builder = new StringBuilder();
                    // A string with no known protocol throws MalformedURLException, which is an
                    // IOException, and is reported as ERROR_CODE_NO_CONNECTION; a URL that the URI
                    // parser then rejects yields ERROR_BAD_REQUEST.
                    URL url = new URL(uri);
                    URI uriObj = url.toURI();

                    HttpGet httpRequest = new HttpGet(uriObj);
                    HttpClient httpclient = new DefaultHttpClient();
                    // onSuccess is reached for any HTTP status, including 4xx and 5xx; only
                    // exceptions lead to onError.
                    HttpResponse response = httpclient.execute(httpRequest);
                    HttpEntity entity = response.getEntity();
                    BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
                    InputStream content = bufHttpEntity.getContent();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                    String line;
                    // readLine strips line terminators, so a body with the lines "a" and "b" is
                    // delivered as "ab".
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    Log.d(TAG, "Response: " + builder.toString());
                    if (onResponseListener != null) {
                        onResponseListener.onSuccess(builder.toString());
                    }
                } catch (UnsupportedEncodingException e1) {
                    // UnsupportedEncodingException is a subclass of IOException and is caught
                    // first, so it is only printed and the listener gets no callback.
                    e1.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    if (onResponseListener != null) {
                        onResponseListener.onError(ERROR_CODE_NO_CONNECTION);
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    if (onResponseListener != null) {
                        onResponseListener.onError(ERROR_BAD_REQUEST);
                    }
                }

                return null;
            }

        }.execute();
    }

    /**
     * Turns each top-level key of postVar into a form field holding its string value, and a null
     * postVar sends an empty form. A JSONException reports ERROR_BAD_REQUEST synchronously on the
     * calling thread, before any task starts.
     */
    public void httpPost(String uri, JSONObject postVar) {
        List<NameValuePair> nameValuePairs;
        if (postVar != null) {
            Log.d(TAG, "POST-Var: " + postVar.toString());
            try {
                nameValuePairs = convertJsonToNVP(postVar);
            } catch (JSONException e) {
                if (onResponseListener != null) {
                    onResponseListener.onError(ERROR_BAD_REQUEST);
                }
                return;
            }
        } else {
            nameValuePairs = new ArrayList<NameValuePair>();
        }

        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
            httpPost(uri, entity);
        } catch (UnsupportedEncodingException e) {
            // An encoding failure here is only printed; no request is sent and no callback fires.
            e.printStackTrace();
        }
    }

    /**
     * Sends the given pairs unchanged as the form body.
     */
    public void httpPost(String uri, List<NameValuePair> nvp) {

        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvp);
            httpPost(uri, entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shared worker for both public POST overloads. The task captures uri and entity, logs the
     * status line and, like httpGet, reports success for any status.
     */
    private void httpPost(String uri, HttpEntity entity) {
        new AsyncTask<String, Void, Void>() {

            @Override
            protected Void doInBackground(String... parameters) {
                try {
                    HttpPost httppost = new HttpPost(uri);
                    httppost.setEntity(entity);

                    HttpClient httpClient = new DefaultHttpClient();
                    StringBuilder builder = new StringBuilder();
                    Log.d(TAG, "Request-POST URL: " + uri);

                    HttpResponse response = httpClient.execute(httppost);

                    // Read content & Log
                    Log.d(TAG, "Errorcode: " + response.getStatusLine());
                    HttpEntity respEntity = response.getEntity();
                    BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(respEntity);
                    InputStream content = bufHttpEntity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    Log.d(TAG, "Response: " + builder.toString());

                    if (onResponseListener != null) {
                        onResponseListener.onSuccess(builder.toString());
                    }
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    if (onResponseListener != null) {
                        onResponseListener.onError(ERROR_CODE_NO_CONNECTION);
                    }
                }

                return null;
            }

        }.execute();

    }

    private List<NameValuePair> convertJsonToNVP(JSONObject json) throws JSONException {
        // The initial capacity of 1 is only a sizing hint; the list grows for every key.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            nameValuePairs.add(new BasicNameValuePair(key, json.getString(key)));
        }
        return nameValuePairs;
    }

    // Listener
    private OnResponseListener onResponseListener;

    /**
     * Callbacks for request results run on the AsyncTask thread, so UI work must be posted to the
     * main thread, as RestApi does.
     */
    public interface OnResponseListener {
        public void onSuccess(String responseString);

        public void onError(int errorCode);
    }

    /**
     * Replaces any earlier listener; passing null silences callbacks because every call site
     * checks for null.
     */
    public void setOnResponseListener(OnResponseListener onResponseListener) {
        this.onResponseListener = onResponseListener;
    }
}
