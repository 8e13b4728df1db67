/*
 * Serves as one listener object for several MainActivity callbacks: Volley error and string
 * responses, a Boolean permission result, and a loaded native ad. The kind given at construction
 * steers onErrorResponse and onActivityResult, while onResponse and onNativeAdLoaded ignore it.
 * onResponse turns a JSON "data" array of numbers into bytes and opens TimetableActivity with
 * them, and onActivityResult updates the notification and alarm settings after a permission
 * request. All state lives on the shared MainActivity instance, which each method reads or writes
 * directly.
 */
package app.ui

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.RemoteException
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.app.AlertDialog
import com.fenbevio.android.fenbevio.MainActivity
import com.fenbevio.android.fenbevio.R
import com.fenbevio.android.fenbevio.TimetableActivity
import com.google.android.gms.internal.ads.Wb
import com.android.volley.Response
import com.android.volley.VolleyError
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.gms.ads.nativead.NativeAd
import logging.Logger
import org.json.JSONObject
import org.json.JSONTokener

/** Bundles several MainActivity callbacks; [kind] selects which one an instance stands for. */
class MainActivityCallbacks(
    private val activity: MainActivity,
    private val kind: Int
) : Response.ErrorListener,
    ActivityResultCallback<Boolean>,
    Response.Listener<String>,
    NativeAd.OnNativeAdLoadedListener {

    /**
     * Kinds 0, 1, 2 and 6 mark data loading as failed, and kind 5 marks validation as failed. Kind
     * 8 only marks the timetable request finished. Kind 9 and every other kind just clear configurationReady.
     */
    override fun onErrorResponse(error: VolleyError?) {
        when (kind) {
            0, 1, 2, 6 -> {
                activity.isLoadingData = false
                activity.loadingFailed = true
            }

            5 -> {
                activity.configurationReady = false
                activity.validationFailed = true
            }

            8 -> {
                activity.timetableRequestFinished = true
            }

            9 -> {
                activity.configurationReady = false
            }

            else -> {
                activity.configurationReady = false
            }
        }
    }

    /**
     * With kind 3, a grant only calls checkAlarmPermission and a denial may show a dialog about
     * notifications; with any other kind, a grant turns notifications on and resets the alarm
     * state, and a denial may show an alarm permission dialog. Either way a denial turns
     * notifications off.
     */
    override fun onActivityResult(granted: Boolean) {
        when (kind) {
            3 -> {
                if (granted) {
                    activity.checkAlarmPermission()
                } else {
                    // Below API 33 no dialog is shown and only the notification setting below
                    // changes.
                    if (Build.VERSION.SDK_INT >= 33) {
                        // Both dialogs share title, buttons and icon; Ok gets DialogClickListener
                        // kind 10 when the system says a rationale should be shown and kind 5
                        // otherwise, and Cancel has no listener, so it just closes the dialog.
                        if (activity.shouldShowRequestPermissionRationale(
                                "android.permission.POST_NOTIFICATIONS"
                            )
                        ) {
                            val builder = AlertDialog.Builder(activity)
                            val params = builder.P
                            params.mTitle = "Notification Permission"
                            params.mMessage =
                                "Please grant fenbevio the notification permission in Settings, so that he may show you notifications. Thank you \uD83D\uDE0A"
                            params.mPositiveButtonText = "Ok"
                            params.mPositiveButtonListener = DialogClickListener(activity, 10)
                            params.mNegativeButtonText = "Cancel"
                            params.mNegativeButtonListener = null
                            params.mIconId = R.drawable.dialog_icon
                            builder.create().show()
                        } else {
                            val builder = AlertDialog.Builder(activity)
                            val params = builder.P
                            params.mTitle = "Notification Permission"
                            params.mMessage =
                                "Please grant fenbevio the Notification permission in Settings, so that he may show you notifications. Thank you \uD83D\uDE0A"
                            params.mPositiveButtonText = "Ok"
                            params.mPositiveButtonListener = DialogClickListener(activity, 5)
                            params.mNegativeButtonText = "Cancel"
                            params.mNegativeButtonListener = null
                            params.mIconId = R.drawable.dialog_icon
                            builder.create().show()
                        }
                    }
                    // This runs right after show() returns, without waiting for the dialog, so
                    // notifications are off whatever the user picks.
                    activity.notificationsEnabled = false
                    activity.updateNotificationSetting()
                }
            }

            else -> {
                if (granted) {
                    activity.notificationsEnabled = true
                    activity.updateNotificationSetting()
                    // A grant clears the stored alarm: empty id, not scheduled, time 0, and
                    // alarmNeedsUpdate set.
                    activity.alarmId = ""
                    activity.alarmScheduled = false
                    activity.alarmTimeMillis = 0L
                    activity.alarmNeedsUpdate = true
                } else {
                    if (Build.VERSION.SDK_INT >= 33) {
                        if (activity.shouldShowRequestPermissionRationale(
                                "android.permission.SCHEDULE_EXACT_ALARM"
                            )
                        ) {
                            activity.showAlarmPermissionRationale()
                        } else {
                            activity.showAlarmPermissionDialog()
                        }
                    }
                    // As in kind 3, a denial turns notifications off whether or not a dialog was
                    // shown.
                    activity.notificationsEnabled = false
                    activity.updateNotificationSetting()
                }
            }
        }
    }

    override fun onResponse(response: String) {
        try {
            val json = JSONTokener(response).nextValue() as JSONObject
            val data = json.getJSONArray("data")
            // An empty array opens nothing, but timetableRequestFinished is still set below.
            if (data.length() > 0) {
                // The image arrives as a JSON array of byte values
                val byteArray = ByteArray(data.length())
                for (i in 0 until data.length()) {
                    // Each entry goes through its string form to Int, then toByte keeps the low 8
                    // bits: 65 stays 65, 200 becomes -56 and 256 becomes 0. A non-integer entry
                    // throws and skips the launch.
                    byteArray[i] = data.get(i)
                        .toString()
                        .toInt()
                        .toByte()
                }
                val intent = Intent(activity, TimetableActivity::class.java).apply {
                    putExtra(
                        "com.fenbevio.android.fenbevio.darkState",
                        activity.darkMode
                    )
                    putExtra(
                        "com.fenbevio.android.fenbevio.imageData",
                        byteArray
                    )
                }
                activity.startActivity(intent)
            }
        } catch (_: Exception) {
        }
        // Reached on success, on an empty array and after any swallowed exception, so the request
        // is marked finished once a response arrives.
        activity.timetableRequestFinished = true
    }

    override fun onNativeAdLoaded(nativeAd: Wb) {
        val nativeStyles = NativeTemplateStyle()
        nativeStyles.mainBackgroundColor = ColorDrawable(
            activity.getColor(R.color.ad_background)
        )
        activity.adView.setStyles(nativeStyles)
        activity.adView.setNativeAd(nativeAd)
        // The styles and the ad are set on the view first. If the activity is already destroyed,
        // nativeAd.remote.destroy() is called and the method returns without touching adLoader. A
        // RemoteException there is logged and never rethrown.
        if (activity.isDestroyed) {
            try {
                nativeAd.remote.destroy()
                return
            } catch (e: RemoteException) {
                Logger.error("", e)
                return
            }
        }
        try {
            activity.adLoader.delegate.isLoading()
        } catch (e: RemoteException) {
            Logger.warning(
                "Failed to check if ad is loading.",
                e
            )
        }
    }
}
