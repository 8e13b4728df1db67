/*
 * Routes each received broadcast to a handler on the target object, choosing the handler by the
 * kind set at construction and casting the target to the type that kind expects. Kinds 0 and 1
 * feed constraint trackers, and kind 2 drives the main activity's stop and move reporting and its
 * one-shot locate request. Kind 3 fans a broadcast out to registered local receivers by action,
 * kind 4 records whether the user is present, kind 7 maps the active network to a type code, and
 * kinds outside 0 to 8 call a generic callback. The target is public and can be reassigned; a kind
 * paired with a target of the wrong type fails with a ClassCastException.
 */
package app.constraints;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import app.broadcast.LocalReceiverRegistry;
import app.broadcast.ScreenStateMonitor;
import app.callback.BroadcastCallback;
import app.logging.Logger;
import app.ui.ActivityHolder;
import app.ui.ConnectResultHandler;
import app.ui.ResponseListParser;
import app.ui.ServiceCallbacks;
import app.util.StringUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.fenbevio.android.fenbevio.LocationUpdatesService;
import com.fenbevio.android.fenbevio.MainActivity;
import com.google.android.gms.internal.ads.Hu;
import com.google.android.gms.internal.ads.PH;
import com.google.android.gms.internal.ads.Y5;
import com.google.android.gms.internal.ads.lv;
import com.google.android.gms.internal.ads.tc;
import com.google.android.gms.internal.ads.v5;

import java.util.ArrayList;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class TrackerBroadcastReceiver extends BroadcastReceiver {

    /**
     * Selects the branch of onReceive and is fixed for the receiver's lifetime.
     */
    public final int kind;

    /**
     * Cast on every broadcast to the type the kind expects; it may be assigned after construction.
     */
    public Object target;

    /**
     * With kind 2 and no target, location broadcasts do nothing until target is set, because both
     * location paths return on a null holder.
     */
    public TrackerBroadcastReceiver() {
        kind = 2;
    }

    public TrackerBroadcastReceiver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind){
            case 0:
                // Null intents are dropped without notifying the tracker.
                if (intent != null) {
                    ((BroadcastReceiverConstraintTracker)target).onBroadcastReceived(intent);
                    return;
                }
                return;
            case 1:
                // Only the connectivity change action updates the state; any other action, or a
                // missing one, is ignored.
                if (intent == null || intent.getAction() == null || !intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    return;
                }
                Logger.get().debug(NetworkStateTracker.TAG, "Network broadcast received");
                NetworkStateTracker tracker = (NetworkStateTracker)target;
                // The state is read again from the tracker on each matching broadcast instead of
                // being taken from the intent's extras.
                tracker.setState(tracker.readNetworkState());
                return;
            case 2:{
                // A null intent throws here, before any extra is read.
                Intrinsics.checkNotNullParameter(intent, "intent");
                Location location = intent.getParcelableExtra("com.fenbevio.android.fenbevio.location");
                // The remove-updates flag wins over any location in the same intent: the
                // activity's state is reset and the fix is discarded.
                if (intent.getBooleanExtra("com.fenbevio.android.fenbevio.remove_updates", false)) {
                    // Handle remove updates signal
                    ActivityHolder holder = (ActivityHolder)target;
                    if (holder != null) {
                        holder.activity.resetState();
                    }
                    return;
                }
                
                // An intent with neither the flag nor a location does nothing.
                if (location != null) {
                    ActivityHolder holder = (ActivityHolder)target;
                    if (holder == null) return;

                    MainActivity mainActivity = holder.activity;
                    mainActivity.latitude = location.getLatitude();
                    mainActivity.longitude = location.getLongitude();
                    mainActivity.speed = location.getSpeed();
                    // The four readings are stored before any check, so the activity keeps the
                    // latest fix even when motion tracking is off or the fix is too inaccurate.
                    mainActivity.accuracy = location.getAccuracy();
                    
                    // stop, move and slow phases decide when a position is reported
                    if (mainActivity.continuousUpdates.get() && mainActivity.motionTracking && 
                        mainActivity.accuracy < mainActivity.maxAccuracy) {
                        // Reached only when continuous updates and motion tracking are on and the
                        // accuracy is below maxAccuracy; otherwise only the locate check below
                        // applies. A fix slower than stopSpeed is a stop fix and ends any slow run
                        // by clearing its counter and flags.
                        boolean stopFix;
                        if (mainActivity.speed < mainActivity.stopSpeed) {
                            stopFix = true;
                            mainActivity.slowCount = 0;
                            mainActivity.slowLimitReached = false;
                            mainActivity.slowStartSaved = false;
                        }else{
                            stopFix = false;
                        }                      
                        boolean moveFix;
                        // Both bounds are exclusive, and a move fix also clears the slow run. Both
                        // resets run before the slow band is checked, so a fix that lies in both
                        // the move band and the slow band leaves slowCount at 1 rather than its
                        // old value plus one.
                        if (mainActivity.speed > mainActivity.minMoveSpeed & mainActivity.speed < mainActivity.maxMoveSpeed) {
                            moveFix = true;
                            mainActivity.slowCount = 0;
                            mainActivity.slowLimitReached = false;
                            mainActivity.slowStartSaved = false;
                        }else{
                            moveFix = false;
                        }                        
                        // Slow fixes are counted. The first slow fix while moving saves its
                        // position and time as the start of the slow run, which a later report
                        // uses.
                        if (mainActivity.speed > mainActivity.minSlowSpeed && mainActivity.speed < mainActivity.maxSlowSpeed) {
                            if (mainActivity.moving & mainActivity.slowCount == 0) {
                                mainActivity.slowStartSaved = true;
                                mainActivity.savedLatitude = mainActivity.latitude;
                                mainActivity.savedLongitude = mainActivity.longitude;
                                mainActivity.savedAccuracy = mainActivity.accuracy;
                                mainActivity.savedTime = System.currentTimeMillis();
                            }
                            mainActivity.slowCount++;
                        }
                        // In slow mode each fix marks the slow run as reported. A stop fix leaves
                        // slow mode and saves the current position and time as the start of the
                        // stop. A move fix leaves slow mode with movingAfterSlow set. Any other
                        // fix stays in slow mode.
                        if (mainActivity.slowMode) {
                            mainActivity.slowLimitReached = false;
                            mainActivity.slowCount = 0;
                            mainActivity.slowStartSaved = false;
                            mainActivity.slowReported = true;
                            if (stopFix) {
                                mainActivity.stopped = true;
                                mainActivity.slowMode = false;
                                mainActivity.movingAfterSlow = false;
                                mainActivity.savedLatitude = mainActivity.latitude;
                                mainActivity.savedLongitude = mainActivity.longitude;
                                mainActivity.savedAccuracy = mainActivity.accuracy;
                                mainActivity.savedTime = System.currentTimeMillis();
                            } else if (moveFix) {
                                mainActivity.moving = true;
                                mainActivity.movingAfterSlow = true;
                                mainActivity.slowMode = false;
                            }
                        } else {
                            // Reaching slowCountLimit enters slow mode and sets slowLimitReached
                            // on this same fix, so the check below sends it into the limit branch
                            // at once. Example: with a limit of 3, the third slow fix with no stop
                            // or move fix in between takes the limit branch.
                            if (mainActivity.slowCount >= mainActivity.slowCountLimit) {
                                mainActivity.slowLimitReached = true;
                                mainActivity.slowMode = true;
                            }
                            if(!mainActivity.slowLimitReached){
                                // Tracking moving locations
                                if (moveFix) {
                                    mainActivity.moving = true;
                                    // Moving again after a stop reports that stop once, with the
                                    // saved stop position and its duration in whole seconds since
                                    // savedTime. Example: a savedTime 90,500 ms ago gives 90500 /
                                    // 1000 = 90. After slow mode, movingAfterSlow skips this
                                    // report.
                                    if (!mainActivity.movingAfterSlow && mainActivity.stopped) {
                                        mainActivity.stopped = false;
                                        mainActivity.slowStartSaved = false;
                                        mainActivity.sendLocation((System.currentTimeMillis() - mainActivity.savedTime)/1000,
                                                mainActivity.savedLatitude, mainActivity.savedLongitude, mainActivity.savedAccuracy);
                                    }
                                }
                                // Without movingAfterSlow, a stop that follows movement only saves
                                // the current position and time as the stop start, to be sent when
                                // movement resumes. After slow mode, the stop is sent at once with
                                // duration 0 and the current position.
                                if (stopFix) {
                                    mainActivity.stopped = true;
                                    if (!mainActivity.movingAfterSlow) {
                                        if (mainActivity.moving) {
                                            mainActivity.moving = false;
                                            mainActivity.slowStartSaved = false;
                                            mainActivity.slowReported = false;
                                            mainActivity.savedLatitude = mainActivity.latitude;
                                            mainActivity.savedLongitude = mainActivity.longitude;
                                            mainActivity.savedAccuracy = mainActivity.accuracy;
                                            mainActivity.savedTime = System.currentTimeMillis();
                                        }
                                    } else if (mainActivity.moving) {
                                        mainActivity.moving = false;
                                        mainActivity.slowStartSaved = false;
                                        mainActivity.slowReported = false;
                                        mainActivity.sendLocation(0, mainActivity.latitude, mainActivity.longitude, mainActivity.accuracy);
                                    }
                                }
                            } else {
                                // In the limit branch without movingAfterSlow, a pending stop or
                                // saved slow start is cleared. Unless the slow run was already
                                // reported, it is sent with the saved position and the seconds
                                // elapsed since savedTime.
                                if (!mainActivity.movingAfterSlow) {
                                    if (mainActivity.stopped | mainActivity.slowStartSaved) {
                                        if (mainActivity.stopped) {
                                            mainActivity.stopped = false;
                                        }
                                        if (mainActivity.slowStartSaved) {
                                            mainActivity.slowStartSaved = false;
                                            mainActivity.moving = false;
                                        }
                                        if (!mainActivity.slowReported) {
                                            mainActivity.sendLocation((System.currentTimeMillis() - mainActivity.savedTime)/1000,
                                                    mainActivity.savedLatitude, mainActivity.savedLongitude, mainActivity.savedAccuracy);
                                        }
                                    }
                                } else {
                                    // After slow mode the fix counts as a stop. If the slow run
                                    // was not reported and movement or a slow start is pending,
                                    // the fix is sent at once with duration 0 and the current
                                    // position.
                                    mainActivity.stopped = true;
                                    if (!mainActivity.slowReported & (mainActivity.moving | mainActivity.slowStartSaved)) {
                                        mainActivity.moving = false;
                                        mainActivity.slowStartSaved = false;
                                        mainActivity.sendLocation(0, mainActivity.latitude, mainActivity.longitude, mainActivity.accuracy);
                                    }
                                }
                            }
                        }
                    }
                    // A one-shot locate request is answered by the first fix more accurate than
                    // 1500 metres, whether or not motion analysis ran. The flag is cleared first
                    // so that later fixes do not send again.
                    if (mainActivity.locateRequested.get() && mainActivity.accuracy < 1500) {
                        mainActivity.locateRequested.set(false);
                        mainActivity.locating = false;
                        mainActivity.updateLocateButton(false);
                        // Without continuous updates the location service is not needed after this
                        // fix, so its updates are removed and the service is stopped.
                        if (!mainActivity.continuousUpdates.get()) {
                            LocationUpdatesService locationUpdatesService = mainActivity.locationService;
                            if (locationUpdatesService != null) {
                                locationUpdatesService.removeLocationUpdates();
                            }
                            mainActivity.stopLocationService();
                        }
                        RequestQueue requestQueue;
                        // String.format uses the default locale, which may write a decimal comma.
                        // The replacements below turn, for example, 52,520008 into 52.520008 for
                        // the query.
                        String latitudeText = String.format("%.6f", mainActivity.latitude);
                        String longitudeText = String.format("%.6f", mainActivity.longitude);
                        ConnectResultHandler connectResultHandler = new ConnectResultHandler(mainActivity, 2);
                        StringBuilder builder = new StringBuilder();
                        builder.append(mainActivity.serverUrl);
                        builder.append(mainActivity.apiQuery);
                        // The URL is built as serverUrl, apiQuery and apiToken, then &lat= and
                        // &lon= with the formatted coordinates.
                        StringUtils.appendAll(builder, mainActivity.apiToken, "&lat=",
                            StringsKt.replace(latitudeText, ",", ".", false), "&lon=");
                        String urlString = builder.append(StringsKt.replace(longitudeText, ",", ".", false)).toString();
                        
                        ResponseListParser responseListParser = new ResponseListParser(
                            Charsets.ISO_8859_1,
                            Charsets.UTF_8,
                            connectResultHandler, 
                            0);

                        StringRequest httpRequest = new StringRequest(urlString, responseListParser, new ServiceCallbacks(1));
                        // The initial timeout is timeoutFactor times 3000 ms, so a factor of 2
                        // gives 6000 ms. maxRetries retries follow, and the backoff multiplier
                        // widens the timeout on each retry.
                        httpRequest.setRetryPolicy(new DefaultRetryPolicy(
                            mainActivity.timeoutFactor * 3000, 
                            mainActivity.maxRetries, 
                            mainActivity.backoffMultiplier));
                        requestQueue = mainActivity.queueServer;
                        // A request queue that was never set throws an uninitialized-property
                        // exception instead of dropping the request; the throw after it is never
                        // reached.
                        if (requestQueue != null) {
                            requestQueue.add(httpRequest);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("queueServer");
                            throw null;
                        }

                    }
                }
                return;
            }
            case 3:{
                // The registry's monitor is held through both matching and dispatch. Receivers
                // match by action alone through hasAction. Matches are collected before any
                // onReceive call, so a receiver that changes the registry does not change the map
                // while it is being walked.
                synchronized (((LocalReceiverRegistry)target)) {
                    ArrayList<BroadcastReceiver> matches = new ArrayList<>();
                    for (Map.Entry<BroadcastReceiver, IntentFilter> entry : ((LocalReceiverRegistry)target).receivers.entrySet()) {
                        if (entry.getValue().hasAction(intent.getAction())) {
                            matches.add(entry.getKey());
                        }
                    }
                    for (int i = 0, size = matches.size(); i < size; i++) {
                        matches.get(i).onReceive(context, intent);
                    }
            }}
                return;
            case 4 : {
                // Only user-present and screen-off change the flag; other actions, such as
                // screen-on, leave it as it was.
                if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                    ((ScreenStateMonitor)target).userPresent = true;
                    return;
                } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    ((ScreenStateMonitor)target).userPresent = false;
                }
                return;  
            }
            case 5:((v5)target).c();return;
            case 6:((Y5)target).c(3);return;
            case 7:{
                // map the active network to a network type code
                int networkType = 0;
                ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = null;
                boolean queried = false;
                // A missing connectivity service leaves queried false, so the code stays 0, just
                // as when the query is refused.
                if (connectivityManager != null) {
                    try {
                        activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                        queried = true;
                    }
                    catch (SecurityException ex) {
                        // without access to the network state the type stays 0
                    }
                }
                if (queried) {
                    // A successful query with no active network, or one that is not connected,
                    // gives 1.
                    if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                        networkType = 1;
                    } else {
                        int type = activeNetworkInfo.getType();
                        if (type == ConnectivityManager.TYPE_WIFI) {
                            networkType = 2;
                        } else if (type == ConnectivityManager.TYPE_WIMAX) {
                            // WiMAX shares code 5 with LTE, so on API level 31 and later both take
                            // the telephony callback path below.
                            networkType = 5;
                        } else if (type == ConnectivityManager.TYPE_ETHERNET) {
                            networkType = 7;
                        } else if (type != ConnectivityManager.TYPE_MOBILE && type != ConnectivityManager.TYPE_MOBILE_DUN
                                && type != ConnectivityManager.TYPE_MOBILE_HIPRI) {
                            networkType = 8;
                        } else {
                            // Only the three mobile types reach the subtype. GPRS and EDGE give 3,
                            // the listed UMTS, CDMA, EVDO and HSPA family subtypes give 4, LTE
                            // gives 5, and IWLAN gives 2, the same as Wi-Fi.
                            switch (activeNetworkInfo.getSubtype()) {
                                case TelephonyManager.NETWORK_TYPE_GPRS:
                                case TelephonyManager.NETWORK_TYPE_EDGE:
                                    networkType = 3;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_UMTS:
                                case TelephonyManager.NETWORK_TYPE_CDMA:
                                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                case TelephonyManager.NETWORK_TYPE_1xRTT:
                                case TelephonyManager.NETWORK_TYPE_HSDPA:
                                case TelephonyManager.NETWORK_TYPE_HSUPA:
                                case TelephonyManager.NETWORK_TYPE_HSPA:
                                case TelephonyManager.NETWORK_TYPE_IDEN:
                                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                case TelephonyManager.NETWORK_TYPE_EHRPD:
                                case TelephonyManager.NETWORK_TYPE_HSPAP:
                                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                                    networkType = 4;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_LTE:
                                    networkType = 5;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_IWLAN:
                                    networkType = 2;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_NR:
                                    // NR gives 9 only on Android 10 and later; on older releases
                                    // it gives 0.
                                    networkType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? 9 : 0;
                                    break;
                                // Unlisted subtypes, such as GSM (16) and 19, give 6.
                                default:
                                    networkType = 6;
                                    break;
                            }
                        }
                    }
                }
                // From API level 31 on, code 5 goes to the telephony callback; it is reported
                // directly only if registering the callback throws.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && networkType == 5) {
                    // Unregistering also sits inside the try, so a failure there falls through to
                    // the direct report even when registration succeeded.
                    try {
                        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                        Hu callback = new Hu((lv)target);
                        telephonyManager.registerTelephonyCallback(context.getMainExecutor(), callback);
                        telephonyManager.unregisterTelephonyCallback(callback);
                        return;
                    }
                    catch (RuntimeException ex) {
                        // the callback could not be used; report type 5 directly
                    }
                    lv.updateNetworkType((lv)target, 5);
                } else {
                    // Every other code, and code 5 below API level 31, is reported as computed.
                    lv.updateNetworkType((lv)target, networkType);
                }
            }return;
            case 8:
                // The sticky broadcast replayed at registration is skipped; only later broadcasts
                // reach owner.onNewAudioCapabilities.
                if (!isInitialStickyBroadcast()) {
                    tc owner = (tc)target;
                    owner.onNewAudioCapabilities(PH.getCapabilitiesInternal(context, intent, owner.audioAttributes, owner.routedDevice));
                }
                return;
            // Any kind other than 0 to 8 treats the target as a BroadcastCallback and ignores the
            // intent.
            default:
                ((BroadcastCallback)target).onBroadcast();
                return;
        }
    }
}
