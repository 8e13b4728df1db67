/*
 * Runs as a foreground service that polls a server on a background thread and raises departure
 * alarms. onCreate starts a handler thread and, from Android O, creates a low-importance channel
 * for the ongoing notification and a high-importance one for alarms. The first onStartCommand
 * while not running reads strings, URLs, mode, timing numbers and the last alarm state from the
 * intent extras, goes foreground, builds the alarm template and starts a loop. Each pass either
 * posts a power-save warning or queues a Volley request whose parsed response goes to a
 * ServerUpdateHandler given this service, then sleeps periodSeconds plus three seconds. onDestroy
 * clears running, which ends the loop after its current sleep.
 */
package com.fenbevio.android.fenbevio

import com.android.volley.RequestQueue
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import app.ui.ResponseListParser
import app.ui.ServerUpdateHandler
import app.ui.UpdatesBinder
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.content.res.Configuration
import android.media.AudioAttributes
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.PowerManager
import android.provider.Settings
import androidx.core.app.NotificationCompat

class ServerUpdatesService : Service() {

    var notificationManager: NotificationManager? = null

    var handler: Handler? = null

    /**
     * Read once per start; true polls url1 with handler mode 0, false polls url with mode 1.
     */
    var setInMode = false
    /**
     * Filled from the INDEX extra on start, default 0.
     */
    @JvmField var index = 0
    var serverHelper: RequestQueue? = null

    var powerManager: PowerManager? = null

    /**
     * Holds the template made by buildAlarmNotification; the power-save branch rebuilds it before
     * each warning and overwrites its texts, so the warning texts do not survive the next rebuild.
     */
    @JvmField var alarmBuilder: NotificationCompat.Builder? = null

    /**
     * onStartCommand sets up only while this is false, the loop runs while it is true, and
     * onDestroy or a failed start sets it back to false.
     */
    @JvmField var running = false

    /**
     * Filled from the OFFSET and STRIDE extras on start, defaults 2 and 5.
     */
    @JvmField var offset = 2
    @JvmField var stride = 5

    /**
     * Id for the power-save warning, from the NOTIFICATION_VALUE extra with default 0; posting
     * again with the same id replaces the earlier warning.
     */
    @JvmField var notificationValue = 0

    val binder = UpdatesBinder()

    var title = "Info"
    var text = "Keeping fenbevio alive!"
    var openLabel = "Open fenbevio"

    var alarmTitle = "Notification"
    var alarmText = "Time to go to the departure station!"

    /**
     * The loop sleeps 1000 * (periodSeconds + 3) ms per pass, e.g. 33000 ms for the default 30.
     */
    var periodSeconds = 30L

    /**
     * Seconds; buildAlarmNotification multiplies by 1000, so the default 60 gives a 60000 ms
     * timeout.
     */
    var alarmTimeout = 60L

    /**
     * Set with toString() on a possibly null extra, so a missing URL becomes the text "null".
     */
    var url = ""
    var url1 = ""

    @JvmField var lastNotifyTime = 0L

    @JvmField var formattedTime = ""

    @JvmField var prefix = ""

    /**
     * Builds, but does not post, the alarm notification into alarmBuilder from the current prefix,
     * alarmText and alarmTimeout, so it must run again after those change. It targets the
     * high-importance channel and plays the default notification sound with notification-usage
     * audio attributes.
     */
    @Suppress("DEPRECATION")
    fun buildAlarmNotification() {
        val builder = NotificationCompat.Builder(this, "channel_alarm_01")
        builder.mNotification.icon = R.mipmap.ic_launcher
        builder.mContentTitle = NotificationCompat.Builder.limitCharSequenceLength(alarmTitle)
        builder.mContentText = NotificationCompat.Builder.limitCharSequenceLength(prefix + ": " + alarmText)
        builder.mPriority = Notification.PRIORITY_HIGH
        builder.mSilent = false
        // Default notification sound with notification audio attributes.
        val baseNotification = builder.mNotification
        baseNotification.sound = Settings.System.DEFAULT_NOTIFICATION_URI
        baseNotification.audioStreamType = Notification.STREAM_DEFAULT
        baseNotification.audioAttributes = AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION).build()
        builder.mTimeout = alarmTimeout * 1000
        builder.mShowWhen = false
        val bigTextStyle = NotificationCompat.BigTextStyle()
        bigTextStyle.mBigText = NotificationCompat.Builder.limitCharSequenceLength(prefix + ": " + alarmText)
        builder.setStyle(bigTextStyle)
        alarmBuilder = builder
    }

    /**
     * Builds the ongoing notification passed to startForeground, with one action that opens
     * MainActivity and the title and text fields as its content.
     */
    fun buildServiceNotification(): Notification {
        val intent = Intent(this, ServerUpdatesService::class.java)

        // This local shadows the text field and only becomes the ticker text.
        val text = "fenbevio server"

        // Extra to help us figure out if we arrived in onStartCommand via the notification or not.
        intent.putExtra("com.fenbevio.android.fenbevio.started_from_notification", true)

        // The PendingIntent that leads to a call to onStartCommand() in this service; it is not attached.
        PendingIntent.getService(this, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        // The PendingIntent to launch activity.
        val activityPendingIntent = PendingIntent.getActivity(this, REQUEST_CODE,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE)

        val builder = NotificationCompat.Builder(this, null)
        builder.mActions.add(NotificationCompat.Action(R.mipmap.ic_launcher, openLabel, activityPendingIntent))
        builder.mContentTitle = NotificationCompat.Builder.limitCharSequenceLength(title)
        builder.mContentText = NotificationCompat.Builder.limitCharSequenceLength(this.text)
        builder.setFlag(Notification.FLAG_ONGOING_EVENT)
        builder.mShowWhen = false
        builder.mPriority = Notification.PRIORITY_DEFAULT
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

        // Must match the low-importance channel created in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.mChannelId = "channel_01"
        }

        return builder.build()
    }

    /**
     * Clearing running ends the loop at its next check, which can be up to one sleep later.
     */
    @Suppress("DEPRECATION")
    override fun onDestroy() {
        running = false
        // From Android N the flag form of stopForeground is used; earlier releases take the
        // boolean form, and both remove the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(Service.STOP_FOREGROUND_REMOVE)
        } else {
            stopForeground(true)
        }
        stopSelf()
        handler?.removeCallbacksAndMessages(null)
        handler?.looper?.quitSafely()
    }

    @Suppress("DEPRECATION")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            // A start while running skips all setup and just returns START_STICKY, so new extras
            // are ignored until the service is destroyed.
            if (!running) {
                running = true
                notificationValue = 0
                formattedTime = ""
                lastNotifyTime = 0L
                val bundle = intent?.extras

                // A missing extra or a null intent keeps the field's text.
                title = bundle?.getString("com.fenbevio.android.fenbevio.TITLE") ?: title
                text = bundle?.getString("com.fenbevio.android.fenbevio.TEXT") ?: text
                openLabel = bundle?.getString("com.fenbevio.android.fenbevio.OPEN") ?: openLabel
                // Both a missing extra and a null bundle give 30.
                periodSeconds = bundle?.getLong("com.fenbevio.android.fenbevio.PERIOD", 30L) ?: 30L

                url = bundle?.getString("com.fenbevio.android.fenbevio.URL").toString()
                url1 = bundle?.getString("com.fenbevio.android.fenbevio.URL1").toString()
                // getBoolean without a default returns false for a missing extra.
                setInMode = bundle?.getBoolean("com.fenbevio.android.fenbevio.SETINMODE1") ?: false

                index = bundle?.getInt("com.fenbevio.android.fenbevio.INDEX", 0) ?: 0
                stride = bundle?.getInt("com.fenbevio.android.fenbevio.STRIDE", 5) ?: 5
                offset = bundle?.getInt("com.fenbevio.android.fenbevio.OFFSET", 2) ?: 2

                alarmTitle = bundle?.getString("com.fenbevio.android.fenbevio.TITLE_ALARM") ?: alarmTitle
                alarmText = bundle?.getString("com.fenbevio.android.fenbevio.TEXT_ALARM") ?: alarmText
                alarmTimeout = bundle?.getLong("com.fenbevio.android.fenbevio.TIMEOUT_ALARM", 60) ?: 60L

                notificationValue = bundle?.getInt("com.fenbevio.android.fenbevio.NOTIFICATION_VALUE", 0) ?: 0
                // The departure the activity alarmed last counts as alarmed just now, so it is not alarmed again.
                formattedTime = bundle?.getString("com.fenbevio.android.fenbevio.FORMATTED_TIME") ?: ""
                lastNotifyTime = System.currentTimeMillis()

                @Suppress("DEPRECATION") startForeground(4218, buildServiceNotification())

                // From Android Q startForeground takes a service type and data sync is given;
                // earlier releases have no type parameter.
                val notification = buildServiceNotification()
                when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ->
                        startForeground(4218, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)

                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ->
                        startForeground(4218, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)

                    else -> startForeground(4218, notification)
                }

                // Built here so alarmBuilder is non-null before the loop starts.
                buildAlarmNotification()

                // Volley runs requests on its own threads and delivers responses on the main
                // thread, so the loop never waits for the server.
                serverHelper = Volley.newRequestQueue(this)
                powerManager = getSystemService(POWER_SERVICE) as PowerManager

                // Background loop: while power saving, warns that sending data is disabled;
                // otherwise asks the server for the watched list, which ServerUpdateHandler checks.
                Thread {
                    while (running) {
                        try {
                            if (serverHelper != null) {
                                // Either mode skips the request for this pass; the loop still
                                // sleeps and checks again next time.
                                if (powerManager?.isPowerSaveMode == true || powerManager?.isDeviceIdleMode == true) {
                                    buildAlarmNotification()
                                    val builder = alarmBuilder
                                    if (builder != null) {
                                        builder.mContentTitle = NotificationCompat.Builder.limitCharSequenceLength("fenbevio server")
                                        builder.mContentText = NotificationCompat.Builder.limitCharSequenceLength("Sending data is disabled due to Power save mode.")
                                        builder.mPriority = Notification.PRIORITY_HIGH
                                        builder.mShowWhen = false
                                        val bigTextStyle = NotificationCompat.BigTextStyle()
                                        bigTextStyle.mBigText = NotificationCompat.Builder.limitCharSequenceLength("Sending data is disabled due to Power save mode.")
                                        builder.setStyle(bigTextStyle)
                                        // Posted with id notificationValue on the alarm channel,
                                        // so each pass in power save replaces the same warning.
                                        notificationManager?.notify(notificationValue, builder.build())
                                    }
                                } else {
                                    // URL1 (overview records) in mode 0 when set in mode 1, else URL (flat status list).
                                    val updateHandler = ServerUpdateHandler(this, if (setInMode) 0 else 1)
                                    // A new handler and parser are made for every pass; the parser
                                    // is given two charsets, a callback that hands each parsed
                                    // list to updateHandler, and 0.
                                    val parser = ResponseListParser(Charsets.ISO_8859_1, Charsets.UTF_8,
                                        { list -> updateHandler.invoke(list) }, 0)
                                    // The error listener does nothing, so a failed request is
                                    // dropped and the next pass sends a fresh one.
                                    serverHelper?.add(StringRequest(if (setInMode) url1 else url, parser, { }))
                                }
                            }
                        } catch (e: Exception) {
                        }

                        // The sleep is outside the try, so it follows failed passes too and errors
                        // never make the loop run faster.
                        Thread.sleep(1000L * (periodSeconds + 3))
                    }
                }.start()
            }
        } catch (e: Exception) {
            // The loop has not started (it is started last), so a later start may try again.
            running = false
        }

        // After the process is killed the service is restarted with a null intent. The texts
        // then keep their defaults, the URLs become "null" and the numbers take their defaults.
        return START_STICKY
    }

    /**
     * Each bind gets the same UpdatesBinder, and binding does not change the foreground state.
     */
    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Any exception here is swallowed and can leave handler or notificationManager null; the rest
     * of the class reaches both through safe calls.
     */
    override fun onCreate() {
        try {
            val handlerThread = HandlerThread("ServerUpdatesService")
            handlerThread.start()
            handler = Handler(handlerThread.looper)

            notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // Android O requires a Notification Channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val mainChannel = NotificationChannel("channel_01", "Server updates", NotificationManager.IMPORTANCE_LOW)
                if (notificationManager != null) {
                    notificationManager?.createNotificationChannel(mainChannel)
                }

                // High importance lets departure alarms make sound and appear as heads-up
                // notifications, unlike the low-importance channel above.
                val alarmChannel = NotificationChannel("channel_alarm_01", "Departure alarms", NotificationManager.IMPORTANCE_HIGH)
                if (notificationManager != null) {
                    notificationManager?.createNotificationChannel(alarmChannel)
                }
            }

        } catch (e: Exception) {
        }
    }

    /**
     * Returning true asks for onRebind on a later bind; this class does not override onRebind.
     */
    override fun onUnbind(intent: Intent?): Boolean {
        return true
    }

    companion object {
        /**
         * Request code shared by the service and activity PendingIntents in
         * buildServiceNotification.
         */
        const val REQUEST_CODE = 0
    }
}
