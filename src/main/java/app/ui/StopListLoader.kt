/*
 * Handles one JSON reply by filling the activity's lists and attaching the new lists to its
 * autocomplete fields, with the constructor's mode choosing the kind of list: 0 for the two
 * station lists, 1 for countries, 2 for cities, and any other value for lines. Every mode reads
 * the array under the "data" key and re-decodes each string from readCharset bytes into
 * sentCharset. Each mode first sets gpsReady true and countryInputPending false. A parse or UI
 * failure reverses both flags. All lists and fields are the activity's own, so this listener
 * clears and refills them in place rather than keeping state of its own.
 */
package app.ui

import com.android.volley.Response
import com.fenbevio.android.fenbevio.MainActivity
import java.nio.charset.Charset
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Volley calls onResponse with the body text. The charsets and the mode are fixed per instance, so
 * a separate loader is built for each kind of request.
 */
class StopListLoader(val activity: MainActivity, val readCharset: Charset, val sentCharset: Charset, val mode : Int) : Response.Listener<String> {
    override fun onResponse(response: String) {
        when(mode){
            0 -> {
                var stationsA = activity.stationsA
                var stationsB = activity.stationsB
                var allStations = activity.allStations
                var destinationOptions = activity.destinationOptions
                var departureItems = activity.departureItems
                var destinationItems = activity.destinationItems
                // All six lists are cleared and new adapters over the emptied lists are attached
                // first. A reply that later fails to parse therefore leaves both fields with
                // nothing to suggest, not with the previous route's stations.
                stationsA.clear()
                stationsB.clear()
                allStations.clear()
                destinationOptions.clear()
                departureItems.clear()
                destinationItems.clear()
                val departureAdapter: ItemListAdapter = ItemListAdapter(activity, departureItems)
                activity.autoTextViewDeparture!!.setAdapter(departureAdapter)
                val destinationAdapter: ItemListAdapter = ItemListAdapter(activity, destinationItems)
                activity.autoTextViewDestination!!.setAdapter(destinationAdapter)
                var stationStringA: String
                var stationStringB: String
                activity.gpsReady = true
                activity.countryInputPending = false
                try {
                    val json = JSONTokener(response).nextValue() as JSONObject
                    val data = json.getJSONArray("data")
                    // A four-entry reply is [stationsA, stationsB, timetableFlag, circularFlag].
                    // For example, [["X","Y"],["Y","X"],"1","0"] gives twoDirections true,
                    // hasFixedTimetable true, circularRoute false, stationsA [X,Y] and stationsB
                    // [Y,X]. A reply with a length other than 4 or 3 takes neither branch, so the
                    // station lists stay empty, but the second block below still runs.
                    if (data.length() == 4) {
                        activity.twoDirections = true
                        // If the first entry is not an array, this returns at once with
                        // twoDirections already set to true. The timetable and circular flags and
                        // the preferences are left untouched.
                        val dataA: JSONArray = try {
                            data.getJSONArray(0)
                        } catch (e: Exception) {
                            activity.gpsReady = false
                            activity.countryInputPending = true
                            return
                        }
                        val dataB: JSONArray = data.getJSONArray(1)
                        if (data.length() > 2) {
                            if (data.getString(2) == "1") {
                                activity.hasFixedTimetable = true
                            } else {
                                activity.hasFixedTimetable = false
                            }
                            activity.circularRoute = false
                            if (data.length() > 3) {
                                if (data.getString(3) == "1") {
                                    activity.circularRoute = true
                                } else {
                                    activity.circularRoute = false
                                }
                            }
                        } else {
                            activity.hasFixedTimetable = false
                            activity.circularRoute = false
                        }
                        // The flags are copied into the *Set fields and written to preferences
                        // under "hasFixedTimetable" and "isCircularRoute". Each key uses its own
                        // edit() and apply().
                        activity.fixedTimetableSet = activity.hasFixedTimetable
                        activity.circularRouteSet = activity.circularRoute
                        activity.preferences?.edit()?.putBoolean("hasFixedTimetable", activity.hasFixedTimetable)?.apply()
                        activity.preferences?.edit()?.putBoolean("isCircularRoute", activity.circularRoute)?.apply()

                        // Station names are re-encoded from one charset into the other
                        for (i in 0 until dataA.length()) {
                            // For example, if readCharset is ISO-8859-1 and sentCharset is UTF-8,
                            // a name that arrived as "Ã©" turns back into the bytes C3 A9 and is
                            // decoded as "é". Each name is added in reply order, so list order
                            // follows the server.
                            stationStringA = dataA.getString(i)
                            stationStringA =
                                String(stationStringA.toByteArray(readCharset), sentCharset)
                            stationsA.add(stationStringA)
                        }
                        for (i in 0 until dataB.length()) {
                            stationStringB = dataB.getString(i)
                            stationStringB =
                                String(stationStringB.toByteArray(readCharset), sentCharset)
                            stationsB.add(stationStringB)
                        }
                    } else if (data.length() == 3) {
                        // The single-array reply forces direction 1 and marks twoDirections false,
                        // unlike the four-entry reply.
                        activity.direction = 1
                        activity.twoDirections = false
                        // Here the timetable flag is read from the first element of the second
                        // entry, an array, and the circular flag from the third entry, a plain
                        // string. For example, [["X","Y"],["1"],"0"] gives hasFixedTimetable true
                        // and circularRoute false.
                        val dataA: JSONArray = data.getJSONArray(0)
                        if (data.length() > 2) {
                            if (data.getJSONArray(1).getString(0) == "1") {
                                activity.hasFixedTimetable = true
                            } else {
                                activity.hasFixedTimetable = false
                            }
                            activity.circularRoute = false
                            if (data.length() > 2) {
                                if (data.getString(2) == "1") {
                                    activity.circularRoute = true
                                } else {
                                    activity.circularRoute = false
                                }
                            }
                        } else {
                            activity.hasFixedTimetable = false
                            activity.circularRoute = false
                        }
                        activity.fixedTimetableSet = activity.hasFixedTimetable
                        activity.circularRouteSet = activity.circularRoute
                        activity.preferences?.edit()?.putBoolean("hasFixedTimetable", activity.hasFixedTimetable)?.apply()
                        activity.preferences?.edit()?.putBoolean("isCircularRoute", activity.circularRoute)?.apply()
                        for (i in 0 until dataA.length()) {
                            stationStringA = dataA.getString(i)
                            stationStringA =
                                String(stationStringA.toByteArray(readCharset), sentCharset)
                            stationsA.add(stationStringA)
                        }
                    }
                }catch (e: Exception) {
                    // Any JSON error in either branch ends here, including a missing "data" key or
                    // a non-object top level. Nothing below runs, so departureItems stays empty.
                    activity.gpsReady = false
                    activity.countryInputPending = true
                    return
                }
                try {
                    // This runs only after a successful parse. departureItems is refilled from
                    // allStations, so it is allStations, not stationsA, that reaches the departure
                    // field. The destination field keeps the empty adapter attached above.
                    activity.updateMod1SwitchVisibility()
                    activity.mergeLists()
                    departureItems.clear()
                    for (item in allStations) {
                        departureItems.add(item)
                    }
                    val departure = ItemListAdapter(activity, departureItems)
                    activity.autoTextViewDeparture!!.setAdapter(departure)
                    // keepLineState is true only for the duration of the updateFieldStyle call.
                    // The same pattern is repeated in every mode.
                    activity.keepLineState = true
                    activity.updateFieldStyle(activity.autoTextViewDeparture!!)
                    activity.keepLineState = false
                }
                catch (e: Exception) {
                    activity.gpsReady = false
                    activity.countryInputPending = true
                }
            }
            1 -> {
                // Only countries is cleared before parsing. countryItems and the country adapter
                // are replaced only in the second block, so a failed reply leaves the old
                // suggestions in the field.
                val countries = activity.countries
                countries.clear()
                var countryString: String
                activity.gpsReady = true
                activity.countryInputPending = false
                try {
                    val json = JSONTokener(response).nextValue() as JSONObject
                    val data = json.getJSONArray("data")
                    for (i in 0 until data.length()) {
                        countryString = data.getString(i)
                        // The reply is a flat array of strings. A non-string element that
                        // getString cannot return aborts the whole list, leaving countries partly
                        // filled.
                        countryString =
                            String(countryString.toByteArray(readCharset), sentCharset)
                        countries.add(countryString)
                    }
                } catch (e: Exception) {
                    activity.gpsReady = false
                    activity.countryInputPending = true
                    return
                }

                try {
                    val countryItems = activity.countryItems
                    countryItems.clear()
                    for (item in countries) {
                        countryItems.add(item)
                    }
                    val adapterCountry: ItemListAdapter = ItemListAdapter(activity, countryItems)
                    activity.autoTextViewCountry!!.setAdapter(adapterCountry)
                    activity.keepLineState = true
                    activity.updateFieldStyle(activity.autoTextViewCountry!!)
                    activity.keepLineState = false
                } catch (e: Exception) {
                    activity.gpsReady = false
                    activity.countryInputPending = true
                }
            }
            2 -> {
                val cities = activity.cities
                cities.clear()
                val cityItems = activity.cityItems
                cityItems.clear()
                // Like mode 0, the emptied city list is attached before parsing. A failure then
                // leaves the city field empty, and unlike the other modes there is no early
                // return, because all work sits in one try block.
                val adapterC: ItemListAdapter = ItemListAdapter(activity, cityItems)
                activity.autoTextViewCity!!.setAdapter(adapterC)
                var cityString: String
                activity.gpsReady = true
                activity.countryInputPending = false
                try {
                    val json = JSONTokener(response).nextValue() as JSONObject
                    val data = json.getJSONArray("data")
                    for (i in 0 until data.length()) {
                        cityString = data.getString(i)
                        cityString = String(cityString.toByteArray(readCharset), sentCharset)
                        cities.add(cityString)
                    }
                    // cityItems is cleared again even though it was cleared above. The adapter
                    // from above is replaced by a new one over the filled list.
                    cityItems.clear()
                    for (item in cities) {
                        cityItems.add(item)
                    }
                    val adapterCity = ItemListAdapter(activity, cityItems)
                    activity.autoTextViewCity!!.setAdapter(adapterCity)
                    activity.keepLineState = true
                    activity.updateFieldStyle(activity.autoTextViewCity!!)
                    activity.keepLineState = false
                } catch (e: Exception) {
                    activity.gpsReady = false
                    activity.countryInputPending = true
                }
            }
            else -> {
                // lines, lineItems and lineTypes are cleared together. lineTypes must stay
                // index-aligned with lines, and an empty adapter is attached before parsing, as in
                // modes 0 and 2.
                val lines = activity.lines
                lines.clear()
                val lineItems = activity.lineItems
                lineItems.clear()
                val lineTypes = activity.lineTypes
                lineTypes.clear()
                val adapterB: ItemListAdapter = ItemListAdapter(activity, lineItems)
                activity.autoTextViewLine!!.setAdapter(adapterB)
                var lineString: String
                activity.gpsReady = true
                activity.countryInputPending = false
                try {
                    val json = JSONTokener(response).nextValue() as JSONObject
                    val data = json.getJSONArray("data")
                    // Only a two-entry reply is tried as the pair [names, typeNumbers]. Any other
                    // length, including zero or one, is read as a flat list of names.
                    if (data.length() != 2) {
                        for (i in 0 until data.length()) {
                            lineString = data.getString(i)
                            lineString =
                                String(lineString.toByteArray(readCharset), sentCharset)
                            lines.add(lineString)
                            // lineTypes gets one entry per line, index-aligned with lines, and 0
                            // means the default type.
                            lineTypes.add(0)
                        }
                    } else {
                        try {
                            val linesA = data.getJSONArray(0)
                            val numbers = data.getJSONArray(1)
                            for (i in 0 until linesA.length()) {
                                lineString = linesA.getString(i)
                                lineString =
                                    String(lineString.toByteArray(readCharset), sentCharset)
                                lines.add(lineString)
                            }
                            // Types are used only when both arrays have the same length. For
                            // example, names ["L1","L2"] with numbers ["3","x"] give lineTypes
                            // [3,0], because "x" fails toInt and falls back to 0. Names
                            // ["L1","L2"] with numbers ["3"] give [0,0].
                            if (linesA.length() == numbers.length()) {
                                for (i in 0 until numbers.length()) {
                                    val lineTypeString = numbers.getString(i)
                                    try {
                                        val lineType = lineTypeString.toInt()
                                        lineTypes.add(lineType)
                                    } catch (nfe: Exception) {
                                        lineTypes.add(0)
                                    }
                                }
                            } else {
                                for (i in 0 until linesA.length()) {
                                    lineTypes.add(0)
                                }
                            }
                        } catch (e: Exception) {
                            // Not a pair of arrays: treat both entries as plain lines
                            for (i in 0 until data.length()) {
                                // This covers the reply ["L1","L2"], two plain strings.
                                // getJSONArray(0) throws before anything is added, so both entries
                                // become lines with type 0.
                                lineString = data.getString(i)
                                lineString =
                                    String(lineString.toByteArray(readCharset), sentCharset)
                                lines.add(lineString)
                                lineTypes.add(0)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Reached when the outer parse fails, or when the fallback loop itself fails
                    // on an element.
                    activity.gpsReady = false
                    activity.countryInputPending = true
                    return
                }
                try {
                    // lineItems is a copy of lines taken after parsing. The adapter built here is
                    // the one the line field keeps.
                    lineItems.clear()
                    for (item in lines) {
                        lineItems.add(item)
                    }

                    val adapterLine: ItemListAdapter = ItemListAdapter(activity, lineItems)
                    activity.autoTextViewLine!!.setAdapter(adapterLine)
                    activity.keepLineState = true
                    activity.updateFieldStyle(activity.autoTextViewLine!!)
                    activity.keepLineState = false
                    // In displayMode 1, lineFilled records whether the activity's current line is
                    // among the received lines. The mode-1 text view is set only on a match, so a
                    // line missing from the new list leaves the previous text in place.
                    if (activity.displayMode == 1) {
                        activity.lineFilled = lines.contains(activity.line)
                        if (activity.lineFilled == true) {
                            activity.textViewLineMod1!!.text = activity.line
                        }
                    }
                    // Both flags are cleared before selectLineMod1 runs, so the intro selection
                    // happens once per dirty state and not on every later reply.
                    if (activity.showIntro == true && activity.isDirty == true) {
                        activity.showIntro = false
                        activity.isDirty = false
                        activity.selectLineMod1(activity.textViewLineMod1!!)
                    }
                } catch (e: Exception) {
                    // A failure here, such as a null field hit by !!, marks the reply as failed
                    // even though lines and lineTypes were already filled.
                    activity.gpsReady = false
                    activity.countryInputPending = true
                }
            }
        }
    }
}
