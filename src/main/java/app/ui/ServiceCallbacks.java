/*
 * Volley response and error listener for String requests that discards both replies and errors;
 * mode is stored but changes nothing.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Callbacks that ignore responses and completion.
 */
public final class ServiceCallbacks implements Response.Listener<String>, Response.ErrorListener {

    public final int mode;

    public ServiceCallbacks(int mode) {
        super();
        this.mode = mode;
    }

    @Override
    public void onResponse(String string) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

}
