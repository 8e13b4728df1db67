/*
 * Turns a Volley string response into a list of strings for a callback. The body is parsed as a
 * JSON object, and each entry of its "data" array is re-encoded from sourceCharset bytes into a
 * targetCharset string. The finished list is then passed to callback once. The variants differ
 * only on failure: variant 0 drops the response silently, variant 1 lets the exception leave
 * onResponse, and any other variant passes an empty list instead.
 */
package app.ui

import com.android.volley.Response
import java.nio.charset.Charset
import org.json.JSONObject
import org.json.JSONTokener

class ResponseListParser(
    private val sourceCharset: Charset,
    private val targetCharset: Charset,
    private val callback: (ArrayList<String>) -> Unit,
    private val variant: Int,
) : Response.Listener<String> {

    override fun onResponse(s: String?) {
        when (variant) {
            0 -> {
                try {
                    val json = JSONTokener(s).nextValue() as JSONObject
                    val array = json.getJSONArray("data")
                    val list = ArrayList<String>()
                    val size = array.length()
                    var index = 0
                    while (index < size) {
                        val raw = array.getString(index)
                        // The bytes are reinterpreted, not converted. With ISO-8859-1 as source
                        // and UTF-8 as target, "Ã©" gives bytes C3 A9 and becomes "é"; with equal
                        // charsets the text is unchanged.
                        val bytes = raw.toByteArray(sourceCharset)
                        list.add(String(bytes, targetCharset))
                        index++
                    }
                    // Reached only after every entry converted, so the callback never receives a
                    // partial list.
                    callback(list)
                } catch (e: Exception) {
                    // Malformed responses are ignored here.
                }
            }
            1 -> {
                val json = JSONTokener(s).nextValue() as JSONObject
                val array = json.getJSONArray("data")
                val list = ArrayList<String>()
                val size = array.length()
                var index = 0
                while (index < size) {
                    val raw = array.getString(index)
                    val bytes = raw.toByteArray(sourceCharset)
                    list.add(String(bytes, targetCharset))
                    index++
                }
                callback(list)
            }
            else -> {
                try {
                    val json = JSONTokener(s).nextValue() as JSONObject
                    val array = json.getJSONArray("data")
                    val list = ArrayList<String>()
                    val size = array.length()
                    var index = 0
                    while (index < size) {
                        val raw = array.getString(index)
                        val bytes = raw.toByteArray(sourceCharset)
                        list.add(String(bytes, targetCharset))
                        index++
                    }
                    callback(list)
                } catch (e: Exception) {
                    // The callback therefore runs exactly once on this path, even for a null or
                    // malformed body.
                    callback(ArrayList<String>())
                }
            }
        }
    }
}
