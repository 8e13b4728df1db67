/*
 * Keeps a foreground notification up while the device's location is shared and no client is bound.
 * onCreate gets a fused location client, a ServiceHolder built around this service, the last known
 * location, a background handler thread and, from Android O, the low-importance channel
 * "channel_02". When the last client unbinds outside a configuration change and the stored flag
 * says updates are requested, onUnbind promotes the service with an ongoing notification, and
 * onBind and onRebind take it down again. The notification's disable action restarts the service
 * with an extra, and onStartCommand then broadcasts a removal request to this package and calls
 * removeLocationUpdates, which clears the flag and stops the service.
 */
package com.fenbevio.android.fenbevio

import app.ui.LocalBinder
import app.ui.ServiceHolder
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.res.Configuration
import android.location.Location
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.preference.PreferenceManager
import androidx.core.app.NotificationCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices

class LocationUpdatesService : Service() {

    /**
     * Set by onConfigurationChanged and cleared by onBind and onRebind; while true, onUnbind shows
     * no notification, so a client that unbinds and rebinds across a configuration change does not
     * bring one up.
     */
    var changingConfiguration = false

    var notificationManager: NotificationManager? = null

    /**
     * Both are set in onCreate; removeLocationUpdates unregisters the listener from the client
     * only when both are non-null.
     */
    @JvmField var locationClient: FusedLocationProviderClient? = null
    @JvmField var locationListener: ServiceHolder? = null

    var handler: Handler? = null

    /**
     * Filled by the last-location task started in onCreate; onUnbind turns it into the ticker
     * text, or "Unknown location" while it is still null.
     */
    @JvmField var lastLocation: Location? = null

    val binder = LocalBinder(this)

    /**
     * Strings for the notification built in onUnbind; setNotificationStrings replaces all four at
     * once.
     */
    var title = "Info"
    var text = "Thank you for sharing your location with fenbevio!"
    var openAppLabel = "Open fenbevio"
    var disableLabel = "Disable sharing"

    /**
     * Unregisters the listener, stores false for the flag that onUnbind checks, and stops the
     * service. If this throws SecurityException, the flag is written back as true and stopSelf is
     * not reached here, so a later unbind still shows the notification.
     */
    @Suppress("DEPRECATION")
    fun removeLocationUpdates() {
        try {
            if (locationListener != null && locationClient != null) {
                locationClient?.removeLocationUpdates(locationListener!!)
            }
            PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putBoolean("requesting_locaction_updates", false)
                .apply()
            stopSelf()
        } catch (unlikely: SecurityException) {
            PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putBoolean("requesting_locaction_updates", true)
                .apply()
        }
    }

    @Suppress("DEPRECATION")
    override fun onCreate() {
        // Made before the handler and channel, and onCreate always runs before onStartCommand, so
        // removeLocationUpdates called from there finds both set.
        locationClient = LocationServices.getFusedLocationProviderClient(this)
        locationListener = ServiceHolder(this)

        try {
            // Remembers the location once the task succeeds, on the main thread.
            locationClient?.lastLocation?.addOnSuccessListener { location -> lastLocation = location }
        } catch (unlikely: SecurityException) {
        }

        // The handler runs on its own thread; onDestroy drops its pending callbacks and ends it.
        val handlerThread = HandlerThread("LocationUpdatesService")
        handlerThread.start()
        handler = Handler(handlerThread.looper)

        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Android O requires a Notification Channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id must match the channel id onUnbind sets on the notification; low importance
            // means the channel makes no sound.
            val mChannel = NotificationChannel("channel_02", "Location sharing", NotificationManager.IMPORTANCE_LOW)
            if (notificationManager != null) {
                notificationManager?.createNotificationChannel(mChannel)
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or a missing extra counts as not started from the notification, so a plain
        // start does nothing but return.
        val startedFromNotification: Boolean = intent?.getBooleanExtra("com.fenbevio.android.fenbevio.started_from_notification",
            false) ?: false
        // The notification's disable action was used: stop sharing the location.
        if (startedFromNotification) {
            val intent = Intent("com.fenbevio.android.fenbevio.broadcast")
            intent.putExtra("com.fenbevio.android.fenbevio.remove_updates", true)
            // setPackage limits delivery of the broadcast to receivers in this app.
            intent.setPackage(packageName)
            sendBroadcast(intent)

            removeLocationUpdates()
            // removeLocationUpdates stops the service only on success; this call also stops it
            // when removal threw SecurityException.
            stopSelf()
        }

        // If the process is killed, the system does not recreate the service until something
        // starts it again.
        return START_NOT_STICKY
    }

    @Suppress("DEPRECATION")
    override fun onDestroy() {
        handler?.removeCallbacksAndMessages(null)
        handler?.looper?.quitSafely()
    }

    /**
     * A client came back: the notification goes away and the configuration-change mark is cleared,
     * as in onBind, so the next unbind decides afresh.
     */
    @Suppress("DEPRECATION")
    override fun onRebind(intent: Intent) {
        stopForeground(true)
        changingConfiguration = false
        super.onRebind(intent)
    }

    @Suppress("DEPRECATION")
    override fun onUnbind(intent: Intent): Boolean {
        // Called when the last client unbinds from this service.
        // If this is not a configuration change and the user requested
        // location updates, display a foreground notification.
        if (!changingConfiguration && PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("requesting_locaction_updates", false)
        ) {
            val intent = Intent(this, LocationUpdatesService::class.java)

            // This local holds the coordinates, e.g. "(52.5, 13.4)", and only becomes the ticker
            // text; the shown and big text use the text field.
            val text = if (lastLocation == null)
                "Unknown location"
            else
                "(${lastLocation?.latitude}, ${lastLocation?.longitude})"

            // Extra to help us figure out if we arrived in onStartCommand via the notification or not.
            intent.putExtra("com.fenbevio.android.fenbevio.started_from_notification", true)

            // The PendingIntent that leads to a call to onStartCommand() in this service.
            @Suppress("DEPRECATION") val servicePendingIntent = PendingIntent
                .getService(
                    this, REQUEST_CODE, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )

            // The PendingIntent to launch activity.
            val activityPendingIntent = PendingIntent.getActivity(this, REQUEST_CODE,
                Intent(this, MainActivity::class.java),
                PendingIntent.FLAG_IMMUTABLE)

            // The builder's fields are set directly rather than through setters; the channel
            // starts as null and is set below only from Android O.
            val builder = NotificationCompat.Builder(this, null)
            builder.mActions.add(NotificationCompat.Action(R.mipmap.ic_launcher, openAppLabel, activityPendingIntent))
            builder.mActions.add(NotificationCompat.Action(R.mipmap.ic_launcher, disableLabel, servicePendingIntent))
            builder.mContentTitle = NotificationCompat.Builder.limitCharSequenceLength(title)
            builder.mContentText = NotificationCompat.Builder.limitCharSequenceLength(this.text)
            builder.setFlag(Notification.FLAG_ONGOING_EVENT)
            builder.mShowWhen = false
            // Priority only matters before Android O; from O the channel's low importance governs.
            builder.mPriority = Notification.PRIORITY_MIN
            val baseNotification = builder.mNotification
            baseNotification.icon = R.mipmap.ic_launcher
            baseNotification.tickerText = NotificationCompat.Builder.limitCharSequenceLength(text)
            builder.mNotification.`when` = System.currentTimeMillis()
            builder.mSilent = true
            builder.mBadgeIcon = Notification.BADGE_ICON_SMALL
            builder.mNumber = 0
            val bigTextStyle = NotificationCompat.BigTextStyle()
            bigTextStyle.mBigText = NotificationCompat.Builder.limitCharSequenceLength(this.text)
            builder.setStyle(bigTextStyle)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.mChannelId = "channel_02"
            }

            val notification = builder.build()

            // Promotion keeps the service alive after the last client leaves; stopForeground(true)
            // in onBind and onRebind undoes it and removes the notification.
            startForeground(12345678, notification)
        }
        // Returning true makes the system call onRebind instead of onBind when a client binds
        // again.
        return true
    }

    @Suppress("DEPRECATION")
    override fun onBind(intent: Intent): IBinder {
        // Called when a client comes to the foreground
        // and binds with this service. The service should cease to be a foreground service
        // when that happens.
        stopForeground(true)
        // Cleared so the next unbind, if not caused by a configuration change, shows the
        // notification.
        changingConfiguration = false
        return binder
    }

    @Suppress("DEPRECATION")
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Marks the unbind that follows as part of the change; onBind or onRebind clears the mark.
        changingConfiguration = true
    }

    /**
     * Affects the next notification onUnbind builds, not one already shown.
     */
    fun setNotificationStrings(title: String, text: String, openAppLabel: String, disableLabel: String) {
        this.title = title
        this.text = text
        this.openAppLabel = openAppLabel
        this.disableLabel = disableLabel
    }

    companion object {
        /**
         * Both PendingIntents use this code; one targets a service and one an activity, so they do
         * not replace each other.
         */
        const val REQUEST_CODE = 0
    }
}
