/*
 * Handles both outcomes of a Volley string request. On failure it passes an empty list to the
 * callback held in payload, then sets gpsReady false and countryInputPending true on the activity.
 * On success it may show the first entry of the response's JSON "data" array as a long toast.
 */
package app.ui

import com.android.volley.Response
import com.android.volley.VolleyError
import android.widget.Toast
import com.fenbevio.android.fenbevio.MainActivity
import java.io.Serializable
import org.json.JSONObject
import org.json.JSONTokener

/**
 * onErrorResponse() casts payload to a function and onResponse() casts it to a String. Build each instance with the
 * payload type of the method it will serve.
 */
class CommandResponseHandler(
    private val payload: Serializable,
    private val activity: MainActivity,
    private val variant: Int,
) : Response.ErrorListener, Response.Listener<String> {

    override fun onErrorResponse(error: VolleyError?) {
        when (variant) {
            0 -> {
                val callback = payload as (ArrayList<String>) -> Unit
                callback(ArrayList())
                activity.gpsReady = false
                activity.countryInputPending = true
            }
            else -> {
                val callback = payload as (ArrayList<String>) -> Unit
                callback(ArrayList())
                activity.gpsReady = false
                activity.countryInputPending = true
            }
        }
    }

    override fun onResponse(s: String?) {
        val value = payload as String
        // Any payload other than "2" returns before the body is parsed at all.
        if (value != "2") {
            return
        }
        // A body that is not a JSON object, or that has no "data" array, throws here, and nothing
        // in this method catches it.
        val json = JSONTokener(s).nextValue() as JSONObject
        val array = json.getJSONArray("data")
        if (array.length() <= 0) {
            return
        }
        val message = array.getString(0)
        // For example, {"data":["-"]} shows nothing, while {"data":["Hi"]} shows a toast reading
        // "Hi".
        if (message == "-") {
            return
        }
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }
}
