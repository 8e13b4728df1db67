/*
 * Keeps MainActivity's timetable in step with a server, using one class in two modes. Mode 0 is a
 * long-running worker loop: while the activity is alive and all route inputs are filled, it builds
 * a query URL from MainActivity fields and queues a Volley GET whose handlers share a
 * StatusRequest holding the flag holders. It then waits up to lastUpdate seconds, or until an
 * input changes. Mode 1 handles one result list: it copies the server flags, works out the
 * before-time window, may post one departure notification, and hands the rest to MainActivity to
 * display. The Ref.BooleanRef holders are mutable, so their values outlive each run.
 */
package app.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;

import app.util.StringUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import androidx.core.app.NotificationCompat;

import com.fenbevio.android.fenbevio.MainActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class StatusUpdater implements Runnable {
    // 0: polls the server, 1: processes a server result
    public final int mode;

    public final MainActivity mainActivity;

    // Mode 0: first; mode 1: valid
    public final Ref.BooleanRef firstFlag;

    // Mode 0: cleared; mode 1: foundTrigger
    public final Ref.BooleanRef secondFlag;

    // Mode 0: the activity; mode 1: the result size
    public final Object extra;

    // Mode 0: valid; mode 1: enable2
    public final Ref.BooleanRef thirdFlag;

    // Mode 0: foundTrigger; mode 1: cleared
    public final Ref.BooleanRef fourthFlag;

    // Mode 0: enable2; mode 1: the result list
    public final Serializable payload;

    /**
     * Mode 0 setup; extra keeps the Activity so the loop can post work to its UI thread.
     */
    public StatusUpdater(Ref.BooleanRef first, Ref.BooleanRef cleared, Ref.BooleanRef valid, Ref.BooleanRef foundTrigger, Ref.BooleanRef enable, MainActivity mainActivity, Activity activity) {
        this.mode = 0;
        this.mainActivity = mainActivity;
        this.firstFlag = first;
        this.secondFlag = cleared;
        this.extra = activity;
        this.thirdFlag = valid;
        this.fourthFlag = foundTrigger;
        this.payload = enable;
    }

    /**
     * Mode 1 setup; the flag holders go into different fields than in mode 0, so run() reads each
     * field according to mode.
     */
    public StatusUpdater(ArrayList result, MainActivity mainActivity, Ref.BooleanRef valid, Ref.BooleanRef foundTrigger, Ref.BooleanRef enable2, Integer size, Ref.BooleanRef cleared) {
        this.mode = 1;
        this.payload = result;
        this.mainActivity = mainActivity;
        this.firstFlag = valid;
        this.secondFlag = foundTrigger;
        this.thirdFlag = enable2;
        this.extra = size;
        this.fourthFlag = cleared;
    }

    @Override
    public final void run() {
        try {
            StringBuilder sb;
            switch (this.mode) {

                case 0: {
                    MainActivity mainActivity = this.mainActivity;
                    Ref.BooleanRef first = this.firstFlag;
                    Ref.BooleanRef cleared = this.secondFlag;
                    Activity activity = (Activity) this.extra;
                    Ref.BooleanRef valid = this.thirdFlag;
                    Ref.BooleanRef foundTrigger = this.fourthFlag;
                    Ref.BooleanRef enable2 = (Ref.BooleanRef) this.payload;
                    Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                    Intrinsics.checkNotNullParameter(first, "$first");
                    Intrinsics.checkNotNullParameter(cleared, "$cleared");
                    Intrinsics.checkNotNullParameter(activity, "$activity");
                    Intrinsics.checkNotNullParameter(valid, "$valid");
                    Intrinsics.checkNotNullParameter(foundTrigger, "$foundTrigger");
                    Intrinsics.checkNotNullParameter(enable2, "$enable2");
                    // The label lets the inner wait loop restart from the top, where activityAlive
                    // and the inputs are checked again.
                    pollLoop:
                    while (mainActivity.activityAlive.get()) {
                        if (mainActivity.cityPrompted) {
                            // When first is set, a pending initialized flag is dropped here so it
                            // cannot end the wait after the next request at once.
                            if (mainActivity.initialized && first.element) {
                                mainActivity.initialized = false;
                            }
                            int displayMode = mainActivity.displayMode;
                            // A request goes out only in display mode 0, or in mode 1 while an
                            // alarm is active and no notification has been set in that mode, and
                            // only when all six inputs are filled; otherwise the reset branch
                            // below runs once a second.
                            if ((displayMode == 0 || (displayMode == 1 && mainActivity.alarmActive && !mainActivity.notificationSetInMode1))
                                    && mainActivity.configurationReady && mainActivity.countryFilled && mainActivity.cityFilled
                                    && mainActivity.lineFilled && mainActivity.departureFilled && mainActivity.destinationFilled) {
                                StatusRequest statusRequest = new StatusRequest(first, valid, foundTrigger, enable2, cleared, mainActivity, activity);
                                // Example: with lockEnabled true and notificationMinutes 5, the
                                // query carries lck=y and ends with min=5; field values are
                                // appended as stored.
                                String locked = mainActivity.lockEnabled ? "y" : "n";
                                String minutes = String.valueOf(mainActivity.notificationMinutes);
                                sb = new StringBuilder();
                                sb.append(mainActivity.serverUrl);
                                sb.append(mainActivity.apiQuery);
                                sb.append(mainActivity.apiToken);
                                sb.append("&ctr=");
                                sb.append(mainActivity.country);
                                sb.append("&cty=");
                                sb.append(mainActivity.city);
                                sb.append("&lne=");
                                // The line value and the lock and departure keys go through
                                // StringUtils.appendAll instead of chained appends.
                                StringUtils.appendAll(sb, mainActivity.line, "&lck=", locked, "&dep=");
                                String url = sb.append(mainActivity.departure).append("&des=").append(mainActivity.destination)
                                        .append("&min=").append(minutes).toString();
                                // A StringRequest built from a URL and two listeners is a Volley
                                // GET; the success handler gets both charsets and the
                                // StatusRequest, and the error handler gets the same
                                // StatusRequest.
                                StringRequest httpRequest = new StringRequest(url, new JsonResponseHandler(mainActivity, Charsets.ISO_8859_1, Charsets.UTF_8, statusRequest, 4), new CommandResponseHandler(statusRequest, mainActivity, 1));
                                // The timeout is given in milliseconds, so timeoutSeconds 10
                                // becomes 10000; Volley retries up to maxRetries times and scales
                                // the timeout by backoffMultiplier.
                                httpRequest.setRetryPolicy(new DefaultRetryPolicy(mainActivity.timeoutSeconds * 1000, mainActivity.maxRetries, mainActivity.backoffMultiplier));
                                RequestQueue requestQueue = mainActivity.queueServer;
                                // If the queue was never created, the uninitialized-property error
                                // ends this thread through the outer catch.
                                if (requestQueue == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("queueServer");
                                    throw null;
                                }
                                requestQueue.add(httpRequest);
                                // The wait starts right after queueing, not after the response;
                                // for example, lastUpdate 30 allows up to 30 one-second sleeps
                                // before the next request.
                                long waitMillis = mainActivity.lastUpdate * 1000;
                                long elapsed = 0;
                                // The wait stops early once any input flag is false or initialized
                                // is set, as a list-item click does. activityAlive is not read in
                                // here, so shutdown can lag by up to lastUpdate seconds. The
                                // timeout check comes first, so lastUpdate 0 ends the wait after
                                // one second.
                                do {
                                    Thread.sleep(1000L);
                                    elapsed += 1000;
                                    // On timeout, cleared is reset and the outer loop restarts,
                                    // which sends a new request if the inputs still hold.
                                    if (waitMillis - elapsed <= 0) {
                                        cleared.element = false;
                                        continue pollLoop;
                                    }
                                } while (!((!mainActivity.configurationReady || !mainActivity.countryFilled || !mainActivity.cityFilled
                                        || !mainActivity.lineFilled || !mainActivity.departureFilled || !mainActivity.destinationFilled)
                                        | mainActivity.initialized));
                                // An early exit also clears initialized so the next pass does not
                                // stop at once.
                                cleared.element = false;
                                mainActivity.initialized = false;
                                continue;
                            }
                            // Inputs not ready: ResetStateRunnable is posted to the UI thread once
                            // a second until they are.
                            activity.runOnUiThread(new ResetStateRunnable(mainActivity, cleared, 0));
                            Thread.sleep(1000L);
                        } else {
                            // Until a city has been prompted, the code-3 update is posted once per
                            // second.
                            activity.runOnUiThread(new UiUpdate(mainActivity, 3));
                            Thread.sleep(1000L);
                        }
                    }
                    return;
                }

                default: {
                    MainActivity mainActivity = this.mainActivity;
                    Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                    Ref.BooleanRef valid = this.firstFlag;
                    Intrinsics.checkNotNullParameter(valid, "$valid");
                    Ref.BooleanRef foundTrigger = this.secondFlag;
                    Intrinsics.checkNotNullParameter(foundTrigger, "$foundTrigger");
                    Ref.BooleanRef enable2 = this.thirdFlag;
                    Intrinsics.checkNotNullParameter(enable2, "$enable2");
                    Ref.BooleanRef cleared = this.fourthFlag;
                    Intrinsics.checkNotNullParameter(cleared, "$cleared");
                    ArrayList result = (ArrayList) this.payload;

                    // result must hold at least two entries; only the exact string 1 sets each
                    // flag, and anything else clears it.
                    if (Intrinsics.areEqual(result.get(0), "1")) {
                        mainActivity.loadCompleted = true;
                    } else {
                        mainActivity.loadCompleted = false;
                    }
                    if (Intrinsics.areEqual(result.get(1), "1")) {
                        mainActivity.adAllowed = true;
                    } else {
                        mainActivity.adAllowed = false;
                    }
                    // notificationMinutes is read once, so the whole result is matched against one
                    // lead time.
                    int preBeep = mainActivity.notificationMinutes;
                    boolean filterSet = !Intrinsics.areEqual(mainActivity.notifiedDeparture, "");
                    // | binds tighter than &&, so a set filter or cached route is cleared only
                    // after more than 60000 ms since lastActionTime, which allows a new
                    // notification.
                    if (mainActivity.hasCachedRoute | filterSet && System.currentTimeMillis() - mainActivity.lastActionTime > 60000L) {
                        mainActivity.notifiedDeparture = "";
                        mainActivity.hasCachedRoute = false;
                    }
                    // An empty beforeTime means no time window, and valid is simply set.
                    if (Intrinsics.areEqual(mainActivity.beforeTime, "")) {
                        valid.element = true;
                    } else {
                        // The lookahead keeps a lone zero: 07 becomes 7 and 00 stays 0, so
                        // parseInt never gets an empty string.
                        Pattern leadingZeros = Pattern.compile("^0+(?!$)");
                        Intrinsics.checkNotNullExpressionValue(leadingZeros, "compile(pattern)");
                        // beforeTime must be hour:minute with a colon; without one parts.get(1)
                        // throws, and a non-number throws NumberFormatException, which the outer
                        // catch rethrows.
                        List parts = StringsKt.split(mainActivity.beforeTime, new String[]{":"}, false, 0);
                        CharSequence hourText = (CharSequence) parts.get(0);
                        Intrinsics.checkNotNullParameter(hourText, "input");
                        String hourDigits = leadingZeros.matcher(hourText).replaceAll("");
                        Intrinsics.checkNotNullExpressionValue(hourDigits, "nativePattern.matcher(in\u2026).replaceAll(replacement)");
                        int targetHour = Integer.parseInt(hourDigits);
                        CharSequence minuteText = (CharSequence) parts.get(1);
                        Intrinsics.checkNotNullParameter(minuteText, "input");
                        String minuteDigits = leadingZeros.matcher(minuteText).replaceAll("");
                        Intrinsics.checkNotNullExpressionValue(minuteDigits, "nativePattern.matcher(in\u2026).replaceAll(replacement)");
                        int targetMinute = Integer.parseInt(minuteDigits);
                        Date date = new Date();
                        int hours = date.getHours();
                        int minutes = date.getMinutes();
                        int hourDiff = targetHour - hours;
                        int minuteDiff = targetMinute - minutes;
                        // A target earlier than now counts as tomorrow. At 08:30 with a target of
                        // 08:20, the differences are 0 h and -10 min, so 24 h is added and
                        // minutesLeft is 1430. At 23:50 with a target of 00:10, -23 h becomes 1 h
                        // and -40 min remains, giving 20.
                        if (hourDiff < 0 || (hourDiff == 0 && minuteDiff < 0)) {
                            hourDiff += 24;
                        }
                        int minutesLeft = (hourDiff * 60) + minuteDiff;
                        // idleFlag resets both window flags, once, before this result is judged.
                        if (mainActivity.idleFlag) {
                            valid.element = false;
                            foundTrigger.element = false;
                            mainActivity.idleFlag = false;
                        }
                        // valid turns true only in the exact minute of beforeTime; after that,
                        // foundTrigger keeps it true on later results that use the same holders,
                        // until idleFlag clears them.
                        if (minutesLeft == 0) {
                            valid.element = true;
                            foundTrigger.element = true;
                        } else if (!foundTrigger.element) {
                            valid.element = false;
                        }
                    }
                    ArrayList arrayList = new ArrayList();
                    // enable2 is set before the scan, whatever the result contains.
                    enable2.element = true;

                    // extra is unboxed, so it must be a non-null Integer no larger than the
                    // result's size; entries 0 and 1 are flags and are left out of the copy.
                    int upper = (Integer) this.extra;
                    // From index 2, entries are read in threes with minutes at 3, 6, 9 and so on,
                    // and each label sits just before its minutes.
                    int nextMinutesIndex = 3;
                    for (int index = 2; index < upper; index++) {
                        Object item = result.get(index);
                        Intrinsics.checkNotNullExpressionValue(item, "result[i]");
                        String value = (String) item;
                        arrayList.add(value);
                        // The non-short-circuit & evaluates every part; nextMinutesIndex advances
                        // only when the gate holds at that slot, and the loop changes none of the
                        // gate's fields.
                        if (mainActivity.alarmActive & index == nextMinutesIndex & !mainActivity.hasCachedRoute & valid.element) {

                            nextMinutesIndex += 3;

                            try {
                                // A non-numeric minutes value is skipped by the catch below; the
                                // slot pointer has already moved on.
                                int departureMinutes = Integer.parseInt(value);
                                // && binds tighter than ||, so maxNotificationMinutes limits only
                                // the preBeep + 1 case: with preBeep 5, minutes 4 and 5 always
                                // match, and 6 matches only if the maximum is at least 6.
                                if (departureMinutes == preBeep - 1 || departureMinutes == preBeep
                                        || departureMinutes == preBeep + 1 && departureMinutes <= mainActivity.maxNotificationMinutes) {
                                    int labelIndex = index - 1;
                                    // A label equal to notifiedDeparture only refreshes the timestamp,
                                    // which postpones the 60 s reset. A new label is taken only
                                    // while the filter is empty, so at most one new label triggers
                                    // a notification per result.
                                    if (Intrinsics.areEqual(result.get(labelIndex), mainActivity.notifiedDeparture)) {
                                        mainActivity.lastActionTime = System.currentTimeMillis();
                                    } else if (Intrinsics.areEqual(mainActivity.notifiedDeparture, "")) {
                                        Object route = result.get(labelIndex);
                                        Intrinsics.checkNotNullExpressionValue(route, "result[i - 1]");
                                        mainActivity.notifiedDeparture = (String) route;
                                        Object label = result.get(labelIndex);
                                        Intrinsics.checkNotNullExpressionValue(label, "result[i - 1]");
                                        mainActivity.alarmLabel = (String) label;
                                        mainActivity.lastActionTime = System.currentTimeMillis();

                                        NotificationManager notificationManager = (NotificationManager) mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                                        // showNotification runs before the permission check, so it
                                        // is called even when nothing gets posted.
                                        mainActivity.showNotification();

                                        // Without the permission nothing is posted, and the rest of
                                        // this result is still shown.
                                        boolean granted = mainActivity.getApplicationContext().checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED;

                                        int notificationId = mainActivity.notificationId;
                                        NotificationCompat.Builder notificationBuilder = mainActivity.notificationBuilder;
                                        // A missing builder throws even without the permission. A
                                        // notice is posted only while the updates service is not
                                        // running, always under notificationId, so each new one
                                        // replaces the previous one.
                                        if (notificationBuilder != null) {
                                            if (granted && !mainActivity.updatesServiceRunning) notificationManager.notify(notificationId, notificationBuilder.build());
                                        } else {
                                            Intrinsics.throwUninitializedPropertyAccessException("notificationBuilder");
                                            throw null;
                                        }
                                    }
                                }
                            } catch (NumberFormatException ignored) {
                            }
                        }
                    }
                    // The copied entries, without the two flags, are stored and passed through
                    // MainActivity's display methods in this order, and cleared is reset last.
                    mainActivity.pendingItems = arrayList;
                    mainActivity.isSilent = true;
                    mainActivity.populateTimetable(arrayList);
                    mainActivity.syncLoadedState();
                    mainActivity.updateAdVisibility();
                    mainActivity.updateTimetableVisibility();
                    cleared.element = false;
                    return;
                }
            }
        } catch (Throwable thrown) {
            // A parse error or missing field ends this run here, unchecked, leaving any fields
            // already changed as they are.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions such as InterruptedException without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
