/*
 * Handles a string HTTP response whose body is a JSON object with a "data" array, turning each
 * array string into bytes with secondCharset and back into text with firstCharset, then reporting
 * the result through MainActivity state and the callback. The kind field picks the branch in
 * onResponse: kinds 0 and 3 want exactly one entry and call back with "done", while kind 1, kind 2
 * and any other kind collect every entry into a list. Kind 2 and any kind outside 0 to 3 also
 * track loading through isLoadingData, loadingFailed and dataLoaded, and call back with an empty
 * list on failure.
 */
package app.ui

import com.fenbevio.android.fenbevio.MainActivity
import com.android.volley.Response
import java.nio.charset.Charset
import org.json.JSONObject
import org.json.JSONTokener

/**
 * The primary constructor is the only way to get kind 0, kind 2 or any other kind; the two
 * secondary constructors fix kind at 1 and 3.
 */
class JsonResponseHandler(
    private val activity: MainActivity,
    private val secondCharset: Charset,
    private val firstCharset: Charset,
    private val callback: Function1<Any?, Unit>,
    private val kind: Int
) : Response.Listener<String> {

    /**
     * Fixes kind at 1; it differs from the next constructor only in taking the callback before the
     * activity, so swapping those two arguments picks the other kind.
     */
    constructor(
        secondCharset: Charset,
        firstCharset: Charset,
        callback: (Any?) -> Unit,
        activity: MainActivity
    ) : this(
        activity,
        secondCharset,
        firstCharset,
        callback,
        1
    )

    constructor(
        secondCharset: Charset,
        firstCharset: Charset,
        activity: MainActivity,
        callback: (Any?) -> Unit
    ) : this(
        activity,
        secondCharset,
        firstCharset,
        callback,
        3
    )

    override fun onResponse(response: String) {
        when (kind) {
            0 -> {
                // The flag is cleared before parsing and set again only on an exception. If "data"
                // does not hold exactly one entry, configurationReady and the callback are left untouched.
                activity.validationFailed = false

                try {
                    // A body whose top value is not a JSON object fails the cast, and a missing
                    // "data" key makes getJSONArray throw; both land in the catch below.
                    val json = JSONTokener(response).nextValue() as JSONObject
                    val data = json.getJSONArray("data")

                    if (data.length() == 1) {
                        // Re-encode with the second charset and decode with the first
                        val stringBytes = data.getString(0)
                            .toByteArray(secondCharset)

                        // For example, if secondCharset were ISO-8859-1 and firstCharset UTF-8,
                        // the text "Ã©" becomes the bytes C3 A9 and decodes to "é"; with equal
                        // charsets the string comes back unchanged.
                        val validationState = String(
                            stringBytes,
                            firstCharset
                        )

                        // The match is exact and case-sensitive, so "Valid" or "valid " leaves
                        // configurationReady false while the callback still gets "done".
                        activity.configurationReady = validationState == "valid"
                        callback.invoke("done")
                    }
                } catch (_: Exception) {
                    activity.configurationReady = false
                    activity.validationFailed = true
                }
            }

            1 -> {
                try {
                    val json = JSONTokener(response).nextValue() as JSONObject
                    val data = json.getJSONArray("data")
                    val arrayList = ArrayList<String>()

                    for (i in 0 until data.length()) {
                        val stringBytes = data.getString(i)
                            .toByteArray(secondCharset)

                        val decodedString =
                            String(stringBytes, firstCharset)

                        arrayList.add(decodedString)
                    }

                    // The callback runs only after the whole loop, so one bad entry discards the
                    // partial list; on failure this kind clears configurationReady and never
                    // invokes the callback.
                    callback.invoke(arrayList)
                } catch (_: Exception) {
                    activity.configurationReady = false
                }
            }

            2 -> {
                // Loading is marked as running before parsing; on success isLoadingData is left
                // true here and only dataLoaded is set, while failure turns it off and sets
                // loadingFailed.
                activity.isLoadingData = true
                activity.loadingFailed = false

                try {
                    val json = JSONTokener(response).nextValue() as JSONObject
                    val data = json.getJSONArray("data")
                    val arrayList = ArrayList<String>()

                    for (i in 0 until data.length()) {
                        val stringBytes = data.getString(i)
                            .toByteArray(secondCharset)

                        val decodedString =
                            String(stringBytes, firstCharset)

                        arrayList.add(decodedString)
                    }

                    activity.dataLoaded.set(true)
                    callback.invoke(arrayList)
                } catch (_: Exception) {
                    // Even on failure the callback gets a list, empty here, before the loading
                    // flags are reset.
                    callback.invoke(ArrayList<String>())
                    activity.isLoadingData = false
                    activity.loadingFailed = true
                }
            }

            3 -> {
                try {
                    val json = JSONTokener(response).nextValue() as JSONObject
                    val data = json.getJSONArray("data")

                    if (data.length() == 1) {
                        val stringBytes = data.getString(0)
                            .toByteArray(secondCharset)

                        val decodedString =
                            String(stringBytes, firstCharset)

                        // Accepted only if it is two characters per key byte
                        if (decodedString.length ==
                            activity.keySize * 2
                        ) {
                            // With a keySize of 16, only a 32-character string is accepted. Any
                            // other length changes nothing and skips the callback. applyKey runs
                            // before configurationReady is read from keyValid.
                            activity.hexKey = decodedString
                            activity.applyKey(decodedString)

                            activity.configurationReady = activity.keyValid
                            callback.invoke("done")
                        }
                    }
                } catch (_: Exception) {
                    // This also catches anything thrown by applyKey, after hexKey has already been
                    // replaced.
                    activity.configurationReady = false
                }
            }

            else -> {
                // This branch repeats kind 2 exactly, so any kind outside 0 to 3 behaves like kind
                // 2.
                activity.isLoadingData = true
                activity.loadingFailed = false

                try {
                    val json = JSONTokener(response).nextValue() as JSONObject
                    val data = json.getJSONArray("data")
                    val arrayList = ArrayList<String>()

                    for (i in 0 until data.length()) {
                        val stringBytes = data.getString(i)
                            .toByteArray(secondCharset)

                        val decodedString =
                            String(stringBytes, firstCharset)

                        arrayList.add(decodedString)
                    }

                    activity.dataLoaded.set(true)
                    callback.invoke(arrayList)
                } catch (_: Exception) {
                    callback.invoke(ArrayList<String>())
                    activity.isLoadingData = false
                    activity.loadingFailed = true
                }
            }
        }
    }
}
