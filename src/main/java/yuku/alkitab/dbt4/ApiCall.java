/*
 * Sends HTTP requests through Volley and passes the results to a VolleyTaskCompleteListener. The
 * constructor stores a context and the listener. Each GetData call builds a StringRequest with two
 * fixed headers, gives it a retry policy, and adds it to a static queue that is shared by all
 * instances and created from the application context on first use. The response body goes to
 * onTaskCompleted together with the caller's service_code, so one listener can tell overlapping
 * requests apart; failures go to onTaskError without the code.
 */
package yuku.alkitab.dbt4;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class ApiCall {
    /** One queue for the app: each queue starts dispatcher threads that run until it is stopped. */
    private static RequestQueue requestQueue;
    Context mActivity;

    private VolleyTaskCompleteListener listener;

    public ApiCall(Context activity,
                   VolleyTaskCompleteListener resultCallback) {
        listener = resultCallback;
        mActivity = activity;
    }

    /**
     * method must be a Volley Request.Method constant. The first attempt times out after 5000 ms,
     * and Volley's default policy allows one retry with the timeout doubled to 10000 ms before
     * onErrorResponse fires.
     */
    public void GetData(
            final int method,
            final String url,
            final Map<String, String> params,
            final int service_code) {
        if (requestQueue == null) {
            // Using the application context keeps the shared queue from holding on to the calling
            // activity.
            requestQueue = Volley.newRequestQueue(mActivity.getApplicationContext());
        }

        /***
         * Creating new string request
         ****/
        StringRequest jsonStringRequest = new StringRequest(method, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Volley delivers this callback on the main thread, so the listener may
                        // update views directly.
                        listener.onTaskCompleted(service_code, response);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onTaskError(error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request carries the API key from CommonUtils under "key" and the version
                // "4" under "v".
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("key",CommonUtils.DBT_API_KEY);
                headers.put("v","4");
                return headers;
            }
        };

        /***
         * Adding a timeout to the request and allow retry
         */
        jsonStringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        /***
         * Adding the newly created string request to the request queue
         ****/
        requestQueue.add(jsonStringRequest);
    }
}
