/*
 * Callback pair through which ApiCall delivers either a response with its service code or a
 * failure.
 */
package yuku.alkitab.dbt4;

import com.android.volley.VolleyError;

public interface VolleyTaskCompleteListener {

    public void onTaskCompleted(int service_code, String response);
    public void onTaskError(VolleyError volleyError);

}
