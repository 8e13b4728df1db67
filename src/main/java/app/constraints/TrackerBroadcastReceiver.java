package app.constraints;

import com.android.volley.RequestQueue;
import com.android.volley.DefaultRetryPolicy;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import app.ui.ActivityHolder;
import app.ui.ConnectResultHandler;
import app.ui.ResponseListParser;
import app.ui.ServiceCallbacks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.fenbevio.android.fenbevio.LocationUpdatesService;
import com.fenbevio.android.fenbevio.MainActivity;
import com.google.android.gms.internal.ads.Hu;
import com.google.android.gms.internal.ads.MG;
import com.google.android.gms.internal.ads.PH;
import com.google.android.gms.internal.ads.TH;
import com.google.android.gms.internal.ads.Y5;
import com.google.android.gms.internal.ads.lv;
import com.google.android.gms.internal.ads.tc;
import com.google.android.gms.internal.ads.v5;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import app.logging.Logger;

import kotlin.jvm.internal.Intrinsics;

import app.util.StringUtils;

import com.android.volley.toolbox.StringRequest;

import app.broadcast.LocalReceiverRegistry;
import app.broadcast.ScreenStateMonitor;

import app.callback.BroadcastCallback;

/**
 * One receiver class serves several owners: kind picks the branch in onReceive and fixes the type
 * that target is cast to there.
 */
public final class TrackerBroadcastReceiver extends BroadcastReceiver {

    public final int kind;

    public Object target;

    /**
     * This constructor selects kind 2 with target left null, so branch 2 reads the intent but
     * changes no state and sends nothing.
     */
    public TrackerBroadcastReceiver() {
        kind = 2;
    }

    /**
     * target must match the cast used by the branch for kind, or the first broadcast fails with a
     * ClassCastException.
     */
    public TrackerBroadcastReceiver(Object context,int kind) {
        this.kind = kind;
        target = context;
    }
    @Override
    public final void onReceive(Context context, Intent intent) {
        int i3;
        switch (kind){
            case 0:
                if (intent != null) {
                    ((BroadcastReceiverConstraintTracker)target).onBroadcastReceived(intent);
                    return;
                }
                return;
            case 1:
                // Only the connectivity action passes; a null intent or any other action is
                // dropped without logging.
                if (intent == null || intent.getAction() == null || !intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    return;
                }
                Logger.get().debug(NetworkStateTracker.TAG, "Network broadcast received");
                NetworkStateTracker tracker = (NetworkStateTracker)target;
                // setState ignores an equal state, so repeated broadcasts with an unchanged
                // network notify no listener.
                tracker.setState(tracker.readNetworkState());
                return;
            case 2:{
                Intrinsics.checkNotNullParameter(intent, "intent");
                Location location = (Location)intent.getParcelableExtra("com.fenbevio.android.fenbevio.location");
                // A removal signal wins over any location carried in the same intent.
                if (intent.getBooleanExtra("com.fenbevio.android.fenbevio.remove_updates", false)) {
                    // Handle remove updates signal
                    ActivityHolder holder = (ActivityHolder)target;
                    if (holder != null) {
                        int i = MainActivity.REQUEST_CODE;
                        holder.activity.resetState();
                    }
                    return;
                }
                
                if (location != null) {
                    ActivityHolder holder = (ActivityHolder)target;
                    if (holder == null) return;

                    // The fix is copied into the activity first, so the phase checks below compare
                    // the new speed and accuracy.
                    double alat = location.getLatitude();
                    MainActivity mainActivity = holder.activity;
                    mainActivity.latitude = alat;
                    mainActivity.longitude = location.getLongitude();
                    mainActivity.speed = location.getSpeed();
                    mainActivity.accuracy = location.getAccuracy();
                    
                    // stop, move and slow phases decide when a position is reported
                    if (mainActivity.continuousUpdates.get() && mainActivity.motionTracking && 
                        mainActivity.accuracy < mainActivity.maxAccuracy) {
                        boolean z;
                        // A stop fix clears any slow run in progress.
                        if (mainActivity.speed < mainActivity.stopSpeed) {
                            z = true;
                            mainActivity.slowCount = 0;
                            mainActivity.slowLimitReached = false;
                            mainActivity.slowStartSaved = false;
                        }else{
                            z = false;
                        }                      
                        boolean z2;
                        // A move fix also clears the slow run. Bounds are strict, so a speed
                        // exactly at a limit is neither stop nor move.
                        if (mainActivity.speed > mainActivity.minMoveSpeed & mainActivity.speed < mainActivity.maxMoveSpeed) {
                            z2 = true;
                            mainActivity.slowCount = 0;
                            mainActivity.slowLimitReached = false;
                            mainActivity.slowStartSaved = false;
                        }else{
                            z2 = false;
                        }                        
                        // A slow fix lengthens the run; the first one while moving saves its
                        // position and time as the run's start.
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
                        // In slow mode every fix clears the run and marks slow as reported; only a
                        // stop or a move fix leaves slow mode.
                        if (mainActivity.slowMode) {
                            mainActivity.slowLimitReached = false;
                            mainActivity.slowCount = 0;
                            mainActivity.slowStartSaved = false;
                            mainActivity.slowReported = true;
                            if (z) {
                                mainActivity.stopped = true;
                                mainActivity.slowMode = false;
                                mainActivity.movingAfterSlow = false;
                                mainActivity.savedLatitude = mainActivity.latitude;
                                mainActivity.savedLongitude = mainActivity.longitude;
                                mainActivity.savedAccuracy = mainActivity.accuracy;
                                mainActivity.savedTime = System.currentTimeMillis();
                            } else if (z2) {
                                mainActivity.moving = true;
                                mainActivity.movingAfterSlow = true;
                                mainActivity.slowMode = false;
                            }
                        } else {
                            // Reaching slowCountLimit enters slow mode at once, and this same fix
                            // is then handled by the slow-limit branch below.
                            if (mainActivity.slowCount >= mainActivity.slowCountLimit) {
                                mainActivity.slowLimitReached = true;
                                mainActivity.slowMode = true;
                            }
                            if(!mainActivity.slowLimitReached){
                                // Tracking moving locations
                                if (z2) {
                                    mainActivity.moving = true;
                                    if (!mainActivity.movingAfterSlow && mainActivity.stopped) {
                                        mainActivity.stopped = false;
                                        mainActivity.slowStartSaved = false;
                                        // Leaving a stop reports the saved stop position and its
                                        // length in whole seconds, e.g. a stop saved 125999 ms ago
                                        // gives 125.
                                        mainActivity.sendLocation((System.currentTimeMillis() - mainActivity.savedTime)/1000,
                                                mainActivity.savedLatitude, mainActivity.savedLongitude, mainActivity.savedAccuracy);
                                    }
                                }
                                // The first stop after moving only saves position and time; it is
                                // reported once movement resumes.
                                if (z) {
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
                                // The saved stop or slow-start position is sent at most once, and
                                // not at all when slowReported is set.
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
                    // A pending one-shot locate completes on the first fix with accuracy under
                    // 1500, whatever the phase logic above did.
                    if (mainActivity.locateRequested.get() && mainActivity.accuracy < 1500) {
                        mainActivity.locateRequested.set(false);
                        mainActivity.locating = false;
                        mainActivity.updateLocateButton(false);
                        // Without continuous updates, location updates and the service stop after
                        // this single fix.
                        if (!mainActivity.continuousUpdates.get()) {
                            LocationUpdatesService locationUpdatesService = mainActivity.locationService;
                            if (locationUpdatesService != null) {
                                locationUpdatesService.removeLocationUpdates();
                            }
                            mainActivity.stopLocationService();
                        }
                        RequestQueue requestQueue;
                        // String.format uses the default locale and may write a decimal comma,
                        // e.g. "52,123456"; the replace below turns it into "52.123456".
                        String latitudeText = String.format("%.6f", Arrays.copyOf(new Object[]{mainActivity.latitude}, 1));
                        String longitudeText = String.format("%.6f", Arrays.copyOf(new Object[]{mainActivity.longitude}, 1));
                        ConnectResultHandler connectResultHandler = new ConnectResultHandler(mainActivity, 2);
                        Charset charset = Charsets.UTF_8;
                        Charset secondaryCharset = Charsets.ISO_8859_1;
                        StringBuilder builder = new StringBuilder();
                        builder.append(mainActivity.serverUrl);
                        builder.append(mainActivity.apiQuery);
                        StringUtils.appendAll(builder, mainActivity.apiToken, "&lat=",
                            StringsKt.replace(latitudeText, ",", ".", false), "&lon=");
                        String urlString = builder.append(StringsKt.replace(longitudeText, ",", ".", false)).toString();
                        
                        ResponseListParser responseListParser = new ResponseListParser(
                            secondaryCharset,
                            charset, 
                            connectResultHandler, 
                            0);

                        StringRequest httpRequest = new StringRequest(urlString, responseListParser, new ServiceCallbacks(1));
                        // The timeout scales with timeoutFactor, e.g. a factor of 2 gives 6000.
                        httpRequest.setRetryPolicy(new DefaultRetryPolicy(
                            mainActivity.timeoutFactor * 3000, 
                            mainActivity.maxRetries, 
                            mainActivity.backoffMultiplier));
                        requestQueue = mainActivity.queueServer;
                        if (requestQueue != null) {
                            requestQueue.add(httpRequest);
                        } else {
                            // queueServer must be set before a locate fix arrives; otherwise the
                            // broadcast ends in an exception.
                            Intrinsics.throwUninitializedPropertyAccessException("queueServer");
                            throw null;
                        }

                    }
                }
                return;
            }
            case 3:{
                // Matches are copied to a list before their onReceive calls, which still run while
                // the registry lock is held.
                synchronized (((LocalReceiverRegistry)target)) {
                    ArrayList arrayList = new ArrayList();
                    for (Map.Entry entry : (Set<Map.Entry>) ((WeakHashMap)((LocalReceiverRegistry)target).receivers).entrySet()) {
                        if (((IntentFilter)entry.getValue()).hasAction(intent.getAction())) {
                            arrayList.add((BroadcastReceiver)entry.getKey());
                        }
                    }
                    i3 = 0;
                    for (int size = arrayList.size(); i3 < size; i3++) {
                        ((BroadcastReceiver)arrayList.get(i3)).onReceive(context, intent);
                    }
            }}
                return;
            case 4 : {
                // USER_PRESENT sets the flag and SCREEN_OFF clears it; any other action leaves it
                // unchanged.
                if ("android.intent.action.USER_PRESENT".equals(intent.getAction())) {
                    ((ScreenStateMonitor)target).userPresent = true;
                    return;
                } else if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
                    ((ScreenStateMonitor)target).userPresent = false;
                }
                return;  
            }
            case 5:((v5)target).c();return;
            case 6:((Y5)target).c(3);return;
            case 7:{
                // map the active network to a network type code
                int i = 0;
                ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
                NetworkInfo activeNetworkInfo = null;
                boolean queried = false;
                // With no ConnectivityManager, or a SecurityException, queried stays false and the
                // code stays 0.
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
                    // No active network, or one that is not connected, gives 1.
                    if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                        i = 1;
                    } else {
                        int type = activeNetworkInfo.getType();
                        if (type == 1) {
                            i = 2;
                        } else if (type == 6) {
                            i = 5;
                        } else if (type == 9) {
                            i = 7;
                        } else if (type != 0 && type != 4 && type != 5) {
                            i = 8;
                        } else {
                            switch (activeNetworkInfo.getSubtype()) {
                                case 1:
                                case 2:
                                    i = 3;
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 11:
                                case 12:
                                case 14:
                                case 15:
                                case 17:
                                    i = 4;
                                    break;
                                case 13:
                                    i = 5;
                                    break;
                                case 18:
                                    i = 2;
                                    break;
                                case 20:
                                    i = Build.VERSION.SDK_INT >= 29 ? 9 : 0;
                                    break;
                                // Unlisted subtypes, such as 16 and 19, give 6.
                                default:
                                    i = 6;
                                    break;
                            }
                        }
                    }
                }
                // From API level 31 on, code 5 goes to the telephony callback; it is reported
                // directly only if registering the callback throws.
                if (Build.VERSION.SDK_INT >= 31 && i == 5) {
                    try {
                        TelephonyManager systemService2 = (TelephonyManager)context.getSystemService("phone");
                        Hu callback = new Hu((lv)target);
                        systemService2.registerTelephonyCallback(context.getMainExecutor(), callback);
                        systemService2.unregisterTelephonyCallback(callback);
                        return;
                    }
                    catch (RuntimeException ex) {
                        // the callback could not be used; report type 5 directly
                    }
                    lv.updateNetworkType((lv)target, 5);
                } else {
                    lv.updateNetworkType((lv)target, i);
                }
            }return;
            case 8:
                // The sticky broadcast replayed at registration is skipped; only later broadcasts
                // reach owner.onNewAudioCapabilities.
                if (!isInitialStickyBroadcast()) {
                    tc owner = (tc)target;
                    owner.onNewAudioCapabilities(PH.getCapabilitiesInternal(context, intent, (MG)owner.audioAttributes, (TH)owner.routedDevice));
                }
                return;
            default:
                ((BroadcastCallback)target).onBroadcast();
                return;
        }
    }
}
